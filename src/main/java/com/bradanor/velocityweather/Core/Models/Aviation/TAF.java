/*
 * Holds one parsed terminal aerodrome forecast as an immutable value. TAF carries station-level
 * data and a list of Forecast periods, and each period carries its own lists of SkyCondition,
 * IcingCondition and TurbulenceCondition entries. Every class has a private constructor and is
 * created only through its nested Builder: the setters store values and return the builder for
 * chaining, and build() copies them once into final fields. List fields become read-only views,
 * with null replaced by an empty list. Each class defines field-by-field equals and hashCode, so
 * models built from equal values compare equal.
 */
package com.bradanor.velocityweather.Core.Models.Aviation;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.APIModel;
import com.google.android.gms.maps.model.LatLng;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Collections;
import java.util.List;

/**
 * TAF is final and its constructor is private, so builder(coordinate, identifier) followed by
 * build() is the only way to get one. With no subclasses possible, the getClass test in equals
 * behaves like an instanceof test.
 */
public final class TAF extends APIModel {

    /**
     * identifier and coordinate are the only values the builder takes up front. Every other field
     * except forecasts stays null when its setter was never called.
     */
    public final String identifier;
    public final LatLng coordinate;
    public final DataValue elevation;
    public final String remarks;
    public final String rawText;
    /**
     * The time fields are kept as the strings they arrived in and nothing here parses them. equals
     * therefore uses plain string equality, and the same instant written in two formats counts as
     * different.
     */
    public final String bulletinTime;
    public final String issueTime;
    public final String validBegin;
    public final String validEnd;
    public final List<Forecast> forecasts;

    private TAF(Builder builder) {
        this.identifier = builder.identifier;
        this.coordinate = builder.coordinate;
        this.elevation = builder.elevation;
        this.remarks = builder.remarks;
        this.rawText = builder.rawText;
        this.bulletinTime = builder.bulletinTime;
        this.issueTime = builder.issueTime;
        this.validBegin = builder.validBegin;
        this.validEnd = builder.validEnd;
        // A null forecast list becomes an empty list, so readers can iterate forecasts without a
        // null check. A non-null list is wrapped, not copied: modification through this field is
        // rejected, but later changes to the list handed to the builder still show through it.
        this.forecasts = builder.forecasts != null ? Collections.unmodifiableList(builder.forecasts) : Collections.emptyList();
    }

    /**
     * Coordinate and identifier are fixed when the builder is created and have no setters, so they
     * cannot change between builder() and build(). Neither is checked for null.
     */
    public static Builder builder(LatLng coordinate, String identifier) {
        return new Builder(coordinate, identifier);
    }

    /**
     * Compares all ten fields in declaration order and returns at the first difference. A
     * reference field counts as equal when both sides are null or when its equals says so.
     * Forecasts are compared with List.equals, which needs the same size and pairwise-equal
     * Forecast entries in the same order, so the same periods in a different order make two TAFs
     * unequal.
     */
    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TAF taf = (TAF) o;

        if (identifier != null ? !identifier.equals(taf.identifier) : taf.identifier != null)
            return false;
        if (coordinate != null ? !coordinate.equals(taf.coordinate) : taf.coordinate != null)
            return false;
        if (elevation != null ? !elevation.equals(taf.elevation) : taf.elevation != null)
            return false;
        if (remarks != null ? !remarks.equals(taf.remarks) : taf.remarks != null) return false;
        if (rawText != null ? !rawText.equals(taf.rawText) : taf.rawText != null) return false;
        if (bulletinTime != null ? !bulletinTime.equals(taf.bulletinTime) : taf.bulletinTime != null)
            return false;
        if (issueTime != null ? !issueTime.equals(taf.issueTime) : taf.issueTime != null)
            return false;
        if (validBegin != null ? !validBegin.equals(taf.validBegin) : taf.validBegin != null)
            return false;
        if (validEnd != null ? !validEnd.equals(taf.validEnd) : taf.validEnd != null) return false;
        return forecasts != null ? forecasts.equals(taf.forecasts) : taf.forecasts == null;
    }

    /**
     * Folds the same ten fields as equals, multiplying by 31 at each step, starting from the
     * identifier hash and using 0 for null; int overflow simply wraps. A field added to equals
     * must be added here too, or equal objects could hash differently. Worked example: with only
     * the identifier set (hash h), the eight null fields add 0 and forecasts is an empty list
     * whose hash is 1, so the result is h·31^9 + 1.
     */
    @Override
    public final int hashCode() {
        int result = identifier != null ? identifier.hashCode() : 0;
        result = 31 * result + (coordinate != null ? coordinate.hashCode() : 0);
        result = 31 * result + (elevation != null ? elevation.hashCode() : 0);
        result = 31 * result + (remarks != null ? remarks.hashCode() : 0);
        result = 31 * result + (rawText != null ? rawText.hashCode() : 0);
        result = 31 * result + (bulletinTime != null ? bulletinTime.hashCode() : 0);
        result = 31 * result + (issueTime != null ? issueTime.hashCode() : 0);
        result = 31 * result + (validBegin != null ? validBegin.hashCode() : 0);
        result = 31 * result + (validEnd != null ? validEnd.hashCode() : 0);
        result = 31 * result + (forecasts != null ? forecasts.hashCode() : 0);
        return result;
    }

    /**
     * Mutable accumulator for one TAF with no synchronization. Each setter overwrites the previous
     * value, so calling a setter twice keeps only the last value.
     */
    public static final class Builder {

        private final String identifier;
        private final LatLng coordinate;
        private DataValue elevation;
        private String remarks;
        private String rawText;
        private String bulletinTime;
        private String issueTime;
        private String validBegin;
        private String validEnd;
        private List<Forecast> forecasts;

        /**
         * Reachable only through TAF.builder, which is why the two fields it sets can be final.
         */
        private Builder(LatLng coordinate, String identifier) {
            this.identifier = identifier;
            this.coordinate = coordinate;
        }

        public final Builder elevation(DataValue elevation) {
            this.elevation = elevation;
            return this;
        }

        public final Builder remarks(String remarks) {
            this.remarks = remarks;
            return this;
        }

        public final Builder rawText(String rawText) {
            this.rawText = rawText;
            return this;
        }

        public final Builder bulletinTime(String bulletinTime) {
            this.bulletinTime = bulletinTime;
            return this;
        }

        public final Builder issueTime(String issueTime) {
            this.issueTime = issueTime;
            return this;
        }

        public final Builder validBegin(String validBegin) {
            this.validBegin = validBegin;
            return this;
        }

        public final Builder validEnd(String validEnd) {
            this.validEnd = validEnd;
            return this;
        }

        /**
         * Stores the caller's list reference itself. The TAF built later wraps that same list, so
         * changing the list after build() changes what the TAF's forecasts show.
         */
        public final Builder forecasts(List<Forecast> forecasts) {
            this.forecasts = forecasts;
            return this;
        }

        /**
         * Each call creates a new TAF from the builder's current values. Two calls with no changes
         * in between give equal TAFs that share one forecast list.
         */
        public final TAF build() {
            return new TAF(this);
        }
    }

    /**
     * One forecast period inside a TAF: wind, visibility, temperature, altimeter, weather and
     * three condition lists. Like TAF, it is immutable and created only through
     * Forecast.builder().
     */
    public static final class Forecast {

        /**
         * Integer codes for changeIndicatorValue. NO_DATA is -1 and the others run from 0 to 3;
         * ChangeIndicator marks the parameters meant to take one of them.
         */
        public static final int BECOMING = 1;
        public static final int FROM = 2;
        public static final int NO_DATA = -1;
        public static final int PROBABILITY = 3;
        public static final int TEMPORARY = 0;

        /**
         * The raw and encoded weather texts are stored as given. weatherDecoded is a separate
         * field filled by the builder's caller; nothing here derives it from weatherEncoded.
         */
        public final String undecodedRawText;
        public final String weatherEncoded;
        public final String weatherDecoded;
        public final int changeIndicatorValue;
        public final String changeIndicatorTime;
        public final DataValue changeIndicatorProbability;
        public final DataValue windSpeed;
        public final DataValue windDirection;
        /**
         * windGust is a primitive float, unlike the other wind values. A missing gust therefore
         * cannot be null and reads as 0.0 when its setter is never called.
         */
        public final float windGust;
        public final DataValue windShear;
        public final DataValue windShearHeight;
        public final DataValue windShearDirection;
        public final DataValue visibility;
        public final String temperatureTime;
        public final DataValue temperatureSurface;
        public final DataValue temperatureMin;
        public final DataValue temperatureMax;
        public final DataValue altimeter;
        public final String validBegin;
        public final String validEnd;
        /**
         * flightCategory is a bare int with no constants in this class, and it is 0 when unset.
         */
        public final int flightCategory;
        public final List<SkyCondition> skyConditions;
        public final List<IcingCondition> icingConditions;
        public final List<TurbulenceCondition> turbulenceConditions;

        /**
         * Copies every builder field. The three condition lists are handled like TAF's forecasts:
         * null becomes an empty list, and a non-null list is wrapped as a read-only view of the
         * caller's list.
         */
        private Forecast(Builder builder) {
            this.undecodedRawText = builder.undecodedRawText;
            this.weatherEncoded = builder.weatherEncoded;
            this.weatherDecoded = builder.weatherDecoded;
            this.changeIndicatorValue = builder.changeIndicatorValue;
            this.changeIndicatorTime = builder.changeIndicatorTime;
            this.changeIndicatorProbability = builder.changeIndicatorProbability;
            this.windSpeed = builder.windSpeed;
            this.windDirection = builder.windDirection;
            this.windGust = builder.windGust;
            this.windShear = builder.windShear;
            this.windShearHeight = builder.windShearHeight;
            this.windShearDirection = builder.windShearDirection;
            this.visibility = builder.visibility;
            this.temperatureTime = builder.temperatureTime;
            this.temperatureSurface = builder.temperatureSurface;
            this.temperatureMin = builder.temperatureMin;
            this.temperatureMax = builder.temperatureMax;
            this.altimeter = builder.altimeter;
            this.validBegin = builder.validBegin;
            this.validEnd = builder.validEnd;
            this.flightCategory = builder.flightCategory;
            this.skyConditions = builder.skyConditions != null ? Collections.unmodifiableList(builder.skyConditions) : Collections.emptyList();
            this.icingConditions = builder.icingConditions != null ? Collections.unmodifiableList(builder.icingConditions) : Collections.emptyList();
            this.turbulenceConditions = builder.turbulenceConditions != null ? Collections.unmodifiableList(builder.turbulenceConditions) : Collections.emptyList();
        }

        /**
         * Returns a fresh builder whose ints and float start at 0 and whose references start null.
         */
        public static Builder builder() {
            return new Builder();
        }

        /**
         * Checks the two ints and the float first, then the three lists, then the reference
         * fields; all 24 fields take part. windGust is compared with Float.compare rather than ==,
         * so NaN equals NaN while 0.0 and -0.0 are unequal.
         */
        @Override
        public final boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Forecast forecast = (Forecast) o;

            if (changeIndicatorValue != forecast.changeIndicatorValue) return false;
            if (Float.compare(forecast.windGust, windGust) != 0) return false;
            if (flightCategory != forecast.flightCategory) return false;
            if (skyConditions != null ? !skyConditions.equals(forecast.skyConditions) : forecast.skyConditions != null)
                return false;
            if (icingConditions != null ? !icingConditions.equals(forecast.icingConditions) : forecast.icingConditions != null)
                return false;
            if (turbulenceConditions != null ? !turbulenceConditions.equals(forecast.turbulenceConditions) : forecast.turbulenceConditions != null)
                return false;
            if (undecodedRawText != null ? !undecodedRawText.equals(forecast.undecodedRawText) : forecast.undecodedRawText != null)
                return false;
            if (weatherEncoded != null ? !weatherEncoded.equals(forecast.weatherEncoded) : forecast.weatherEncoded != null)
                return false;
            if (weatherDecoded != null ? !weatherDecoded.equals(forecast.weatherDecoded) : forecast.weatherDecoded != null)
                return false;
            if (changeIndicatorTime != null ? !changeIndicatorTime.equals(forecast.changeIndicatorTime) : forecast.changeIndicatorTime != null)
                return false;
            if (changeIndicatorProbability != null ? !changeIndicatorProbability.equals(forecast.changeIndicatorProbability) : forecast.changeIndicatorProbability != null)
                return false;
            if (windSpeed != null ? !windSpeed.equals(forecast.windSpeed) : forecast.windSpeed != null)
                return false;
            if (windDirection != null ? !windDirection.equals(forecast.windDirection) : forecast.windDirection != null)
                return false;
            if (windShear != null ? !windShear.equals(forecast.windShear) : forecast.windShear != null)
                return false;
            if (windShearHeight != null ? !windShearHeight.equals(forecast.windShearHeight) : forecast.windShearHeight != null)
                return false;
            if (windShearDirection != null ? !windShearDirection.equals(forecast.windShearDirection) : forecast.windShearDirection != null)
                return false;
            if (visibility != null ? !visibility.equals(forecast.visibility) : forecast.visibility != null)
                return false;
            if (temperatureTime != null ? !temperatureTime.equals(forecast.temperatureTime) : forecast.temperatureTime != null)
                return false;
            if (temperatureSurface != null ? !temperatureSurface.equals(forecast.temperatureSurface) : forecast.temperatureSurface != null)
                return false;
            if (temperatureMin != null ? !temperatureMin.equals(forecast.temperatureMin) : forecast.temperatureMin != null)
                return false;
            if (temperatureMax != null ? !temperatureMax.equals(forecast.temperatureMax) : forecast.temperatureMax != null)
                return false;
            if (altimeter != null ? !altimeter.equals(forecast.altimeter) : forecast.altimeter != null)
                return false;
            if (validBegin != null ? !validBegin.equals(forecast.validBegin) : forecast.validBegin != null)
                return false;
            return validEnd != null ? validEnd.equals(forecast.validEnd) : forecast.validEnd == null;
        }

        /**
         * Hashes the same 24 fields as equals, in a different order, which does not affect
         * correctness. windGust contributes 0 when it equals +0.0f and Float.floatToIntBits
         * otherwise. Because -0.0f == +0.0f in Java, -0.0 also hashes to 0 even though equals
         * treats it as different from 0.0; unequal objects may share a hash, so the contract
         * holds. NaN yields its canonical bit pattern, which matches equals treating all NaNs as
         * equal.
         */
        @Override
        public final int hashCode() {
            int result = skyConditions != null ? skyConditions.hashCode() : 0;
            result = 31 * result + (icingConditions != null ? icingConditions.hashCode() : 0);
            result = 31 * result + (turbulenceConditions != null ? turbulenceConditions.hashCode() : 0);
            result = 31 * result + (undecodedRawText != null ? undecodedRawText.hashCode() : 0);
            result = 31 * result + (weatherEncoded != null ? weatherEncoded.hashCode() : 0);
            result = 31 * result + (weatherDecoded != null ? weatherDecoded.hashCode() : 0);
            result = 31 * result + changeIndicatorValue;
            result = 31 * result + (changeIndicatorTime != null ? changeIndicatorTime.hashCode() : 0);
            result = 31 * result + (changeIndicatorProbability != null ? changeIndicatorProbability.hashCode() : 0);
            result = 31 * result + (windSpeed != null ? windSpeed.hashCode() : 0);
            result = 31 * result + (windDirection != null ? windDirection.hashCode() : 0);
            result = 31 * result + (windGust != +0.0f ? Float.floatToIntBits(windGust) : 0);
            result = 31 * result + (windShear != null ? windShear.hashCode() : 0);
            result = 31 * result + (windShearHeight != null ? windShearHeight.hashCode() : 0);
            result = 31 * result + (windShearDirection != null ? windShearDirection.hashCode() : 0);
            result = 31 * result + (visibility != null ? visibility.hashCode() : 0);
            result = 31 * result + (temperatureTime != null ? temperatureTime.hashCode() : 0);
            result = 31 * result + (temperatureSurface != null ? temperatureSurface.hashCode() : 0);
            result = 31 * result + (temperatureMin != null ? temperatureMin.hashCode() : 0);
            result = 31 * result + (temperatureMax != null ? temperatureMax.hashCode() : 0);
            result = 31 * result + (altimeter != null ? altimeter.hashCode() : 0);
            result = 31 * result + (validBegin != null ? validBegin.hashCode() : 0);
            result = 31 * result + (validEnd != null ? validEnd.hashCode() : 0);
            result = 31 * result + flightCategory;
            return result;
        }

        /**
         * One cloud layer, made of a cover code, a base height and a cloud type code, built with
         * SkyCondition.builder().
         */
        public static final class SkyCondition {

            /**
             * Several of these constants share a value: CB and NSC are 0, CU and SKC are 1, and
             * CLR and TCU are 2. A code must be read against the field it sits in, skyCover or
             * cloudType, not against the constant names alone. NO_DATA, -1, is what the builder
             * stores when a code is never set.
             */
            public static final int BKN = 5;
            public static final int CB = 0;
            public static final int CLR = 2;
            public static final int CU = 1;
            public static final int FEW = 3;
            public static final int NO_DATA = -1;
            public static final int NSC = 0;
            public static final int OVC = 6;
            public static final int OVX = 7;
            public static final int SCT = 4;
            public static final int SKC = 1;
            public static final int TCU = 2;

            /**
             * skyCover and cloudType are plain ints. The annotations on the builder setters mark
             * the intended values, but nothing checks them at runtime.
             */
            public final int skyCover;
            public final DataValue base;
            public final int cloudType;

            private SkyCondition(Builder builder) {
                this.skyCover = builder.skyCover;
                this.base = builder.base;
                this.cloudType = builder.cloudType;
            }

            public static Builder builder() {
                return new Builder();
            }

            /**
             * Compares the two ints first, then base with its own equals; a null base matches only
             * a null base.
             */
            @Override
            public final boolean equals(Object o) {
                if (this == o) return true;
                if (o == null || getClass() != o.getClass()) return false;

                SkyCondition condition = (SkyCondition) o;

                if (skyCover != condition.skyCover) return false;
                if (cloudType != condition.cloudType) return false;
                return base != null ? base.equals(condition.base) : condition.base == null;
            }

            /**
             * Worked example: skyCover 4, a null base and cloudType -1 give 4, then 31·4 + 0 =
             * 124, then 31·124 + (-1) = 3843.
             */
            @Override
            public final int hashCode() {
                int result = skyCover;
                result = 31 * result + (base != null ? base.hashCode() : 0);
                result = 31 * result + cloudType;
                return result;
            }

            /**
             * Both codes start at -1, the value of NO_DATA. A layer built without them therefore
             * reads as no data rather than as a constant whose value is 0, such as CB or NSC.
             */
            public static final class Builder {

                private int skyCover = -1;
                private DataValue base;
                private int cloudType = -1;

                /**
                 * The value is stored unchecked, so any int passes, including ones that match no
                 * constant.
                 */
                public final Builder skyCover(@SkyCover int skyCover) {
                    this.skyCover = skyCover;
                    return this;
                }

                public final Builder base(DataValue base) {
                    this.base = base;
                    return this;
                }

                public final Builder cloudType(@CloudType int cloudType) {
                    this.cloudType = cloudType;
                    return this;
                }

                /**
                 * Builds a new SkyCondition from the current values on each call. The builder can
                 * be reused: later setter calls do not affect layers already built, because the
                 * fields are copied (the DataValue by reference).
                 */
                public final SkyCondition build() {
                    return new SkyCondition(this);
                }
            }

            /**
             * SOURCE retention drops the annotation at compile time, leaving nothing in the class
             * file or at runtime. It only documents, for readers and tools, which int constants a
             * parameter is meant to take.
             */
            @Retention(RetentionPolicy.SOURCE)
            public @interface SkyCover {
            }

            /**
             * Plays the same role as SkyCover, for the cloudType setter.
             */
            @Retention(RetentionPolicy.SOURCE)
            public @interface CloudType {
            }
        }

        /**
         * One icing layer: an int intensity plus a lower and an upper altitude, all optional.
         */
        public static final class IcingCondition {

            /**
             * Unlike the sky codes, intensity has no constants and no NO_DATA default here, so an
             * unset intensity is 0.
             */
            public final int intensity;
            public final DataValue altitudeMin;
            public final DataValue altitudeMax;

            private IcingCondition(Builder builder) {
                this.intensity = builder.intensity;
                this.altitudeMin = builder.altitudeMin;
                this.altitudeMax = builder.altitudeMax;
            }

            public static Builder builder() {
                return new Builder();
            }

            /**
             * Equal only when intensity matches and both altitudes match, with null matching null.
             * Nothing relates altitudeMin to altitudeMax, so a layer whose minimum exceeds its
             * maximum is accepted and compared like any other.
             */
            @Override
            public final boolean equals(Object o) {
                if (this == o) return true;
                if (o == null || getClass() != o.getClass()) return false;

                IcingCondition condition = (IcingCondition) o;

                if (intensity != condition.intensity) return false;
                if (altitudeMin != null ? !altitudeMin.equals(condition.altitudeMin) : condition.altitudeMin != null)
                    return false;
                return altitudeMax != null ? altitudeMax.equals(condition.altitudeMax) : condition.altitudeMax == null;
            }

            /**
             * Worked example: intensity 2 with both altitudes null gives 31·2 + 0 = 62, then 31·62
             * + 0 = 1922.
             */
            @Override
            public final int hashCode() {
                int result = intensity;
                result = 31 * result + (altitudeMin != null ? altitudeMin.hashCode() : 0);
                result = 31 * result + (altitudeMax != null ? altitudeMax.hashCode() : 0);
                return result;
            }

            public static final class Builder {

                private int intensity;
                private DataValue altitudeMin;
                private DataValue altitudeMax;

                public final Builder intensity(int intensity) {
                    this.intensity = intensity;
                    return this;
                }

                public final Builder altitudeMin(DataValue altitudeMin) {
                    this.altitudeMin = altitudeMin;
                    return this;
                }

                public final Builder altitudeMax(DataValue altitudeMax) {
                    this.altitudeMax = altitudeMax;
                    return this;
                }

                public final IcingCondition build() {
                    return new IcingCondition(this);
                }
            }
        }

        /**
         * One turbulence layer: an encoded and a decoded intensity string plus a lower and an
         * upper altitude. The two strings are stored independently and never checked against each
         * other.
         */
        public static final class TurbulenceCondition {

            public final String intensityEncoded;
            public final String intensityDecoded;
            public final DataValue altitudeMin;
            public final DataValue altitudeMax;

            private TurbulenceCondition(Builder builder) {
                this.intensityEncoded = builder.intensityEncoded;
                this.intensityDecoded = builder.intensityDecoded;
                this.altitudeMin = builder.altitudeMin;
                this.altitudeMax = builder.altitudeMax;
            }

            public static Builder builder() {
                return new Builder();
            }

            /**
             * All four fields must match, with strings compared by String.equals, so differences
             * in case or whitespace make two layers unequal.
             */
            @Override
            public final boolean equals(Object o) {
                if (this == o) return true;
                if (o == null || getClass() != o.getClass()) return false;

                TurbulenceCondition condition = (TurbulenceCondition) o;

                if (intensityEncoded != null ? !intensityEncoded.equals(condition.intensityEncoded) : condition.intensityEncoded != null)
                    return false;
                if (intensityDecoded != null ? !intensityDecoded.equals(condition.intensityDecoded) : condition.intensityDecoded != null)
                    return false;
                if (altitudeMin != null ? !altitudeMin.equals(condition.altitudeMin) : condition.altitudeMin != null)
                    return false;
                return altitudeMax != null ? altitudeMax.equals(condition.altitudeMax) : condition.altitudeMax == null;
            }

            /**
             * Null fields contribute 0, so a layer with every field null hashes to 0.
             */
            @Override
            public final int hashCode() {
                int result = intensityEncoded != null ? intensityEncoded.hashCode() : 0;
                result = 31 * result + (intensityDecoded != null ? intensityDecoded.hashCode() : 0);
                result = 31 * result + (altitudeMin != null ? altitudeMin.hashCode() : 0);
                result = 31 * result + (altitudeMax != null ? altitudeMax.hashCode() : 0);
                return result;
            }

            /**
             * Every field starts null and stays null if its setter is not called.
             */
            public static final class Builder {

                private String intensityEncoded;
                private String intensityDecoded;
                private DataValue altitudeMin;
                private DataValue altitudeMax;

                public final Builder intensityEncoded(String intensityEncoded) {
                    this.intensityEncoded = intensityEncoded;
                    return this;
                }

                public final Builder intensityDecoded(String intensityDecoded) {
                    this.intensityDecoded = intensityDecoded;
                    return this;
                }

                public final Builder altitudeMin(DataValue altitudeMin) {
                    this.altitudeMin = altitudeMin;
                    return this;
                }

                public final Builder altitudeMax(DataValue altitudeMax) {
                    this.altitudeMax = altitudeMax;
                    return this;
                }

                public final TurbulenceCondition build() {
                    return new TurbulenceCondition(this);
                }
            }
        }

        /**
         * The field order here differs from Forecast's own, but the constructor copies by name, so
         * the order has no effect. changeIndicatorValue, windGust and flightCategory default to 0.
         */
        public static final class Builder {

            private List<SkyCondition> skyConditions;
            private List<IcingCondition> icingConditions;
            private List<TurbulenceCondition> turbulenceConditions;
            private String undecodedRawText;
            private String weatherEncoded;
            private String weatherDecoded;
            /**
             * Defaults to 0, which is the value of TEMPORARY, not NO_DATA. A period with no change
             * indicator reads as NO_DATA only if that value is set explicitly.
             */
            private int changeIndicatorValue;
            private String changeIndicatorTime;
            private DataValue changeIndicatorProbability;
            private DataValue windSpeed;
            private DataValue windDirection;
            private float windGust;
            private DataValue windShear;
            private DataValue windShearHeight;
            private DataValue windShearDirection;
            private DataValue visibility;
            private String temperatureTime;
            private DataValue temperatureSurface;
            private DataValue temperatureMin;
            private DataValue temperatureMax;
            private DataValue altimeter;
            private String validBegin;
            private String validEnd;
            private int flightCategory;

            /**
             * Stores the reference as is; Forecast's constructor decides how a null or non-null
             * list ends up in the built object.
             */
            public final Builder skyConditions(List<SkyCondition> skyConditions) {
                this.skyConditions = skyConditions;
                return this;
            }

            public final Builder icingConditions(List<IcingCondition> icingConditions) {
                this.icingConditions = icingConditions;
                return this;
            }

            public final Builder turbulenceConditions(List<TurbulenceCondition> turbulenceConditions) {
                this.turbulenceConditions = turbulenceConditions;
                return this;
            }

            public final Builder undecodedRawText(String undecodedRawText) {
                this.undecodedRawText = undecodedRawText;
                return this;
            }

            public final Builder weatherEncoded(String weatherEncoded) {
                this.weatherEncoded = weatherEncoded;
                return this;
            }

            public final Builder weatherDecoded(String weatherDecoded) {
                this.weatherDecoded = weatherDecoded;
                return this;
            }

            /**
             * ChangeIndicator marks the intended constants (TEMPORARY, BECOMING, FROM, PROBABILITY
             * and NO_DATA), but any int is stored unchanged.
             */
            public final Builder changeIndicatorValue(@ChangeIndicator int changeIndicatorValue) {
                this.changeIndicatorValue = changeIndicatorValue;
                return this;
            }

            public final Builder changeIndicatorTime(String changeIndicatorTime) {
                this.changeIndicatorTime = changeIndicatorTime;
                return this;
            }

            public final Builder changeIndicatorProbability(DataValue changeIndicatorProbability) {
                this.changeIndicatorProbability = changeIndicatorProbability;
                return this;
            }

            public final Builder windSpeed(DataValue windSpeed) {
                this.windSpeed = windSpeed;
                return this;
            }

            public final Builder windDirection(DataValue windDirection) {
                this.windDirection = windDirection;
                return this;
            }

            /**
             * Because this is a primitive float, an absent gust stays at the 0.0 default, and
             * equals treats that the same as an explicit 0.0.
             */
            public final Builder windGust(float windGust) {
                this.windGust = windGust;
                return this;
            }

            public final Builder windShear(DataValue windShear) {
                this.windShear = windShear;
                return this;
            }

            public final Builder windShearHeight(DataValue windShearHeight) {
                this.windShearHeight = windShearHeight;
                return this;
            }

            public final Builder windShearDirection(DataValue windShearDirection) {
                this.windShearDirection = windShearDirection;
                return this;
            }

            public final Builder visibility(DataValue visibility) {
                this.visibility = visibility;
                return this;
            }

            public final Builder temperatureTime(String temperatureTime) {
                this.temperatureTime = temperatureTime;
                return this;
            }

            public final Builder temperatureSurface(DataValue temperatureSurface) {
                this.temperatureSurface = temperatureSurface;
                return this;
            }

            public final Builder temperatureMin(DataValue temperatureMin) {
                this.temperatureMin = temperatureMin;
                return this;
            }

            public final Builder temperatureMax(DataValue temperatureMax) {
                this.temperatureMax = temperatureMax;
                return this;
            }

            public final Builder altimeter(DataValue altimeter) {
                this.altimeter = altimeter;
                return this;
            }

            public final Builder validBegin(String validBegin) {
                this.validBegin = validBegin;
                return this;
            }

            public final Builder validEnd(String validEnd) {
                this.validEnd = validEnd;
                return this;
            }

            public final Builder flightCategory(int flightCategory) {
                this.flightCategory = flightCategory;
                return this;
            }

            /**
             * Each call returns a new Forecast. Lists given to the setters are wrapped, not
             * copied, so Forecasts built from one builder share those lists.
             */
            public final Forecast build() {
                return new Forecast(this);
            }
        }

        /**
         * Source-only marker for change-indicator parameters; it has no members and no runtime
         * effect.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface ChangeIndicator {
        }
    }
}
