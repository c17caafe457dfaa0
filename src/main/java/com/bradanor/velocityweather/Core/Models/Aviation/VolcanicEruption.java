/*
 * Carries one volcanic eruption advisory as an immutable value: advisory details, the volcano's
 * identity, position and summit elevation, and lists of observed and forecast areas. Each of the
 * three types is made through its own nested builder, whose build() hands the builder to a private
 * constructor that copies the values. Observations and forecasts are built first and then passed
 * to the outer builder as lists, which the constructor wraps read-only or replaces with an empty
 * list when null. Equality cascades: the outer equals compares these lists, which call
 * Observation.equals and Forecast.equals on each element in order.
 */
package com.bradanor.velocityweather.Core.Models.Aviation;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.APIModel;
import com.google.android.gms.maps.model.LatLng;

import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * A class representing volcanic eruption aviation information
 *
 */
public final class VolcanicEruption extends APIModel {

    /**
     * Only the eruption time is held as a Date; the other advisory fields, including the raw text,
     * are kept as strings.
     */
    public final String advisoryNumber;
    public final String advisorySource;
    public final String advisoryAviationColorCode;
    public final String advisoryEruptionRawText;
    public final Date advisoryEruptionTime;
    public final String advisoryRemarks;
    public final String advisoryNext;

    /**
     * volcanoNumber is a primitive, so a number that is never set reads as 0 and compares equal to
     * any other unset number.
     */
    public final String volcanoName;
    public final int volcanoNumber;
    public final String volcanoArea;
    public final LatLng volcanoCoordinate;
    public final DataValue volcanoSummitElevation;

    /**
     * Neither list is null after construction; a list missing from the builder becomes an
     * immutable empty list.
     */
    public final List<Observation> observations;
    public final List<Forecast> forecasts;

    /**
     * Fields are taken from the builder by reference: advisoryEruptionTime is the same Date object
     * the caller passed, and the two lists are read-only views over the caller's lists, so later
     * edits to those source lists remain visible here.
     */
    private VolcanicEruption(final Builder builder) {

        this.advisoryNumber = builder.advisoryNumber;
        this.advisorySource = builder.advisorySource;
        this.advisoryAviationColorCode = builder.advisoryAviationColorCode;
        this.advisoryEruptionRawText = builder.advisoryEruptionRawText;
        this.advisoryEruptionTime = builder.advisoryEruptionTime;
        this.advisoryRemarks = builder.advisoryRemarks;
        this.advisoryNext = builder.advisoryNext;

        this.volcanoName = builder.volcanoName;
        this.volcanoNumber = builder.volcanoNumber;
        this.volcanoArea = builder.volcanoArea;
        this.volcanoCoordinate = builder.volcanoCoordinate;
        this.volcanoSummitElevation = builder.volcanoSummitElevation;

        // Null is normalised to emptyList, so a record built with a null list equals, and hashes
        // the same as, one built with an empty list.
        this.observations = builder.observations != null ? Collections.unmodifiableList(builder.observations) : Collections.<Observation>emptyList();
        this.forecasts = builder.forecasts != null ? Collections.unmodifiableList(builder.forecasts) : Collections.<Forecast>emptyList();
    }

    /**
     * Returns a fresh builder; Builder also has a public constructor, so new Builder() gives the
     * same result.
     */
    public static Builder builder() { return new Builder(); }

    /**
     * Builder class.
     *
     */
    public static final class Builder {

        /**
         * Setters overwrite one field each and return this for chaining; nothing is validated, so
         * any field may be left null or 0, and build() may run repeatedly against the current
         * values.
         */
        private String advisoryNumber;
        private String advisorySource;
        private String advisoryAviationColorCode;
        private String advisoryEruptionRawText;
        private Date advisoryEruptionTime;
        private String advisoryRemarks;
        private String advisoryNext;

        private String volcanoName;
        private int volcanoNumber;
        private String volcanoArea;
        private LatLng volcanoCoordinate;
        private DataValue volcanoSummitElevation;

        /**
         * Stored by reference; null handling is left to the constructor.
         */
        private List<Observation> observations;
        private List<Forecast> forecasts;

        public Builder() {}

        public Builder advisoryNumber(final String advisoryNumber) {
            this.advisoryNumber = advisoryNumber;
            return this;
        }

        public Builder advisorySource(final String advisorySource) {
            this.advisorySource = advisorySource;
            return this;
        }

        public Builder advisoryAviationColorCode(final String advisoryAviationColorCode) {
            this.advisoryAviationColorCode = advisoryAviationColorCode;
            return this;
        }

        public Builder advisoryEruptionRawText(final String advisoryEruptionRawText) {
            this.advisoryEruptionRawText = advisoryEruptionRawText;
            return this;
        }

        public Builder advisoryEruptionTime(final Date advisoryEruptionTime) {
            this.advisoryEruptionTime = advisoryEruptionTime;
            return this;
        }

        public Builder advisoryRemarks(final String advisoryRemarks) {
            this.advisoryRemarks = advisoryRemarks;
            return this;
        }

        public Builder advisoryNext(final String advisoryNext) {
            this.advisoryNext = advisoryNext;
            return this;
        }

        public Builder volcanoName(final String volcanoName) {
            this.volcanoName = volcanoName;
            return this;
        }

        public Builder volcanoNumber(final int volcanoNumber) {
            this.volcanoNumber = volcanoNumber;
            return this;
        }

        public Builder volcanoArea(final String volcanoArea) {
            this.volcanoArea = volcanoArea;
            return this;
        }

        public Builder volcanoCoordinate(final LatLng volcanoCoordinate) {
            this.volcanoCoordinate = volcanoCoordinate;
            return this;
        }

        public Builder volcanoSummitElevation(final DataValue volcanoSummitElevation) {
            this.volcanoSummitElevation = volcanoSummitElevation;
            return this;
        }

        public Builder observations(final List<Observation> observations) {
            this.observations = observations;
            return this;
        }

        public Builder forecasts(final List<Forecast> forecasts) {
            this.forecasts = forecasts;
            return this;
        }

        public VolcanicEruption build() {
            return new VolcanicEruption(this);
        }
    }


    /**
     * Requires exactly this class, then compares the int volcanoNumber, then each object field
     * with two nulls treated as equal; the first mismatch returns false without checking the rest.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final VolcanicEruption that = (VolcanicEruption) o;

        if (volcanoNumber != that.volcanoNumber) return false;
        if (advisoryNumber != null ? !advisoryNumber.equals(that.advisoryNumber) : that.advisoryNumber != null)
            return false;
        if (advisorySource != null ? !advisorySource.equals(that.advisorySource) : that.advisorySource != null)
            return false;
        if (advisoryAviationColorCode != null ? !advisoryAviationColorCode.equals(that.advisoryAviationColorCode) : that.advisoryAviationColorCode != null)
            return false;
        if (advisoryEruptionRawText != null ? !advisoryEruptionRawText.equals(that.advisoryEruptionRawText) : that.advisoryEruptionRawText != null)
            return false;
        if (advisoryEruptionTime != null ? !advisoryEruptionTime.equals(that.advisoryEruptionTime) : that.advisoryEruptionTime != null)
            return false;
        if (advisoryRemarks != null ? !advisoryRemarks.equals(that.advisoryRemarks) : that.advisoryRemarks != null)
            return false;
        if (advisoryNext != null ? !advisoryNext.equals(that.advisoryNext) : that.advisoryNext != null)
            return false;
        if (volcanoName != null ? !volcanoName.equals(that.volcanoName) : that.volcanoName != null)
            return false;
        if (volcanoArea != null ? !volcanoArea.equals(that.volcanoArea) : that.volcanoArea != null)
            return false;
        if (volcanoCoordinate != null ? !volcanoCoordinate.equals(that.volcanoCoordinate) : that.volcanoCoordinate != null)
            return false;
        if (volcanoSummitElevation != null ? !volcanoSummitElevation.equals(that.volcanoSummitElevation) : that.volcanoSummitElevation != null)
            return false;
        // List equality is ordered and element-wise, so observations [A, B] and [B, A] make two
        // records unequal even with the same contents.
        if (observations != null ? !observations.equals(that.observations) : that.observations != null)
            return false;
        return forecasts != null ? forecasts.equals(that.forecasts) : that.forecasts == null;

    }

    /**
     * Combines the same fields as equals, in declaration order, with result = 31 * result +
     * fieldHash and 0 for null, so equal records hash equally. volcanoNumber is added as its int
     * value, and an empty observation or forecast list contributes 1, the hash of an empty list.
     */
    @Override
    public int hashCode() {
        int result = advisoryNumber != null ? advisoryNumber.hashCode() : 0;
        result = 31 * result + (advisorySource != null ? advisorySource.hashCode() : 0);
        result = 31 * result + (advisoryAviationColorCode != null ? advisoryAviationColorCode.hashCode() : 0);
        result = 31 * result + (advisoryEruptionRawText != null ? advisoryEruptionRawText.hashCode() : 0);
        result = 31 * result + (advisoryEruptionTime != null ? advisoryEruptionTime.hashCode() : 0);
        result = 31 * result + (advisoryRemarks != null ? advisoryRemarks.hashCode() : 0);
        result = 31 * result + (advisoryNext != null ? advisoryNext.hashCode() : 0);
        result = 31 * result + (volcanoName != null ? volcanoName.hashCode() : 0);
        result = 31 * result + volcanoNumber;
        result = 31 * result + (volcanoArea != null ? volcanoArea.hashCode() : 0);
        result = 31 * result + (volcanoCoordinate != null ? volcanoCoordinate.hashCode() : 0);
        result = 31 * result + (volcanoSummitElevation != null ? volcanoSummitElevation.hashCode() : 0);
        result = 31 * result + (observations != null ? observations.hashCode() : 0);
        result = 31 * result + (forecasts != null ? forecasts.hashCode() : 0);
        return result;
    }

    /**
     * Model representing an observation.
     *
     */
    public static final class Observation {
        /**
         * One observed area: the report text, its issue time as an unparsed string, and the
         * polygon's vertices. The constructor wraps the polygon read-only without copying it and
         * turns null into an empty list, so polygon is never null.
         */
        public final String rawText;
        public final String issueTime;
        public final List<LatLng> polygon;

        private Observation(final Builder builder) {
            this.rawText = builder.rawText;
            this.issueTime = builder.issueTime;
            this.polygon = builder.polygon != null ? Collections.unmodifiableList(builder.polygon) : Collections.<LatLng>emptyList();
        }

        /**
         * Shorthand for new Builder(); this Builder's constructor is public, unlike
         * Forecast.Builder's.
         */
        public static Builder builder() { return new Builder(); }

        /**
         * Builder class.
         */
        public static final class Builder {
            /**
             * Setters overwrite a single field and return this; the polygon list is kept by
             * reference until build().
             */
            private String rawText;
            private String issueTime;
            private List<LatLng> polygon;

            public Builder() {}

            public Builder rawText(final String rawText) {
                this.rawText = rawText;
                return this;
            }

            public Builder issueTime(final String issueTime) {
                this.issueTime = issueTime;
                return this;
            }

            public Builder polygon(final List<LatLng> polygon) {
                this.polygon = polygon;
                return this;
            }

            public Observation build() {
                return new Observation(this);
            }
        }

        /**
         * Equal when rawText, issueTime and polygon all match; vertices are compared in order with
         * LatLng.equals, so the same outline starting at another vertex counts as a different
         * observation.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            final Observation observation = (Observation) o;

            if (rawText != null ? !rawText.equals(observation.rawText) : observation.rawText != null)
                return false;
            if (issueTime != null ? !issueTime.equals(observation.issueTime) : observation.issueTime != null)
                return false;
            return polygon != null ? polygon.equals(observation.polygon) : observation.polygon == null;

        }

        /**
         * Worked example: rawText and issueTime null with an empty polygon gives 0, then 31 * 0 +
         * 0 = 0, then 31 * 0 + 1 = 1, because an empty list hashes to 1.
         */
        @Override
        public int hashCode() {
            int result = rawText != null ? rawText.hashCode() : 0;
            result = 31 * result + (issueTime != null ? issueTime.hashCode() : 0);
            result = 31 * result + (polygon != null ? polygon.hashCode() : 0);
            return result;
        }
    }

    /**
     * Model representing a forecast
     */
    public static final class Forecast {
        /**
         * One forecast area, shaped like Observation but holding validTime instead of issueTime;
         * equals checks getClass(), so an Observation and a Forecast with identical text and
         * polygon are never equal.
         */
        public final String rawText;
        public final String validTime;
        public final List<LatLng> polygon;

        private Forecast(final Builder builder) {
            this.rawText = builder.rawText;
            this.validTime = builder.validTime;
            this.polygon = builder.polygon != null ? Collections.unmodifiableList(builder.polygon) : Collections.<LatLng>emptyList();
        }

        public static Builder builder() { return new Builder(); }

        /**
         * Builder class.
         *
         */
        public static final class Builder {
            private String rawText;
            private String validTime;
            private List<LatLng> polygon;

            /**
             * Private, so code outside VolcanicEruption must start from Forecast.builder().
             */
            private Builder() {}

            public Builder rawText(final String rawText) {
                this.rawText = rawText;
                return this;
            }

            public Builder validTime(final String validTime) {
                this.validTime = validTime;
                return this;
            }

            public Builder polygon(final List<LatLng> polygon) {
                this.polygon = polygon;
                return this;
            }

            public Forecast build() {
                return new Forecast(this);
            }
        }

        /**
         * Matches on rawText, validTime and the ordered polygon, with two nulls counting as equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            final Forecast forecast = (Forecast) o;

            if (rawText != null ? !rawText.equals(forecast.rawText) : forecast.rawText != null)
                return false;
            if (validTime != null ? !validTime.equals(forecast.validTime) : forecast.validTime != null)
                return false;
            return polygon != null ? polygon.equals(forecast.polygon) : forecast.polygon == null;

        }

        /**
         * Mirrors equals over the same three fields; with rawText and validTime both null, result
         * stays 0 until the last step, so the hash is just polygon.hashCode().
         */
        @Override
        public int hashCode() {
            int result = rawText != null ? rawText.hashCode() : 0;
            result = 31 * result + (validTime != null ? validTime.hashCode() : 0);
            result = 31 * result + (polygon != null ? polygon.hashCode() : 0);
            return result;
        }
    }
}
