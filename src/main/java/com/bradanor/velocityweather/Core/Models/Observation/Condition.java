/*
 * Holds current conditions in final fields, built through a nested builder where temperature is
 * the one required value and everything else is optional. builder(temperature) checks the
 * temperature up front, chained setters fill in the rest, and build() passes the builder to the
 * private constructor, which copies each field. A flight category is stored as one of four int
 * constants, and the rawMetar string is kept alongside the parsed readings and an optional
 * Station. Equality covers every field.
 */
package com.bradanor.velocityweather.Core.Models.Observation;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.APIModel;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.Station;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Objects;

public final class Condition extends APIModel {

    /**
     * The four values flightCategory is meant to take; VFR is 0, which is also what a Condition
     * gets when its builder's flightCategory setter is never called.
     */
    public static final int VFR = 0;

    public static final int MVFR = 1;

    public static final int IFR = 2;

    public static final int LIFR = 3;

    @NonNull
    public final DataValue temperature;

    @Nullable
    public final DataValue dewPoint;

    @Nullable
    public final DataValue windChill;

    /**
     * False unless the builder's daylight setter was called with true.
     */
    public final boolean daylight;

    /**
     * Compare against VFR, MVFR, IFR or LIFR; it defaults to 0, the same value as VFR.
     */
    public final int flightCategory;

    @Nullable
    public final String rawMetar;

    @Nullable
    public final String cloudCoverText;

    @Nullable
    public final String weatherCodeText;

    @Nullable
    public final String weatherCodeValue;

    @Nullable
    public final DataValue heatIndex;

    @Nullable
    public final DataValue visibility;

    @Nullable
    public final DataValue pressure;

    @Nullable
    public final DataValue cloudCover;

    @Nullable
    public final DataValue cloudCeiling;

    @Nullable
    public final DataValue relativeHumidity;

    @Nullable
    public final DataValue windSpeed;

    @Nullable
    public final DataValue windDirection;

    @Nullable
    public final DataValue windGust;

    @Nullable
    public final Station station;

    /**
     * Kept as a string, unlike the Date issue times on Buoy and Earthquake, so any parsing is up
     * to the reader.
     */
    @Nullable
    public final String issueTime;

    /**
     * Copies every builder field in one pass; no validation happens here, since temperature was
     * checked when the builder was created.
     */
    private Condition(final Builder builder) {
        this.daylight = builder.daylight;
        this.rawMetar = builder.rawMetar;
        this.issueTime = builder.issueTime;
        this.weatherCodeText = builder.weatherCodeText;
        this.weatherCodeValue = builder.weatherCodeValue;
        this.visibility = builder.visibility;
        this.pressure = builder.pressure;
        this.temperature = builder.temperature;
        this.dewPoint = builder.dewPoint;
        this.windChill = builder.windChill;
        this.flightCategory = builder.flightCategory;
        this.heatIndex = builder.heatIndex;
        this.cloudCoverText = builder.cloudCoverText;
        this.cloudCover = builder.cloudCover;
        this.cloudCeiling = builder.cloudCeiling;
        this.relativeHumidity = builder.relativeHumidity;
        this.windSpeed = builder.windSpeed;
        this.windDirection = builder.windDirection;
        this.windGust = builder.windGust;
        this.station = builder.station;
    }

    /**
     * Temperature is the only value required up front; it is checked in the builder constructor
     * before any optional setter runs.
     */
    public static Builder builder(@NonNull DataValue temperature) {
        return new Builder(temperature);
    }

    /**
     * Mutable and reusable: each setter overwrites its field, accepts null for reference types and
     * returns the same builder for chaining, and each build() creates a new Condition from the
     * builder's current state.
     */
    public static final class Builder {

        private final DataValue temperature;
        private boolean daylight;
        private int flightCategory;
        private String rawMetar;
        private String cloudCoverText;
        private String weatherCodeText;
        private String weatherCodeValue;
        private DataValue heatIndex;
        private DataValue visibility;
        private DataValue pressure;
        private DataValue dewPoint;
        private DataValue windChill;
        private DataValue cloudCover;
        private DataValue cloudCeiling;
        private DataValue relativeHumidity;
        private DataValue windSpeed;
        private DataValue windDirection;
        private DataValue windGust;
        private Station station;
        private String issueTime;

        /**
         * Temperature passes through Preconditions here, the single check a Condition goes
         * through.
         */
        private Builder(@NonNull DataValue temperature) {
            this.temperature = Preconditions.checkNotNull(temperature, "temperature cannot be null");
        }

        public final Builder daylight(final boolean daylight) {
            this.daylight = daylight;
            return this;
        }

        public final Builder rawMetar(String rawMetar) {
            this.rawMetar = rawMetar;
            return this;
        }

        public final Builder issueTime(String issueTime) {
            this.issueTime = issueTime;
            return this;
        }

        public final Builder weatherCodeText(final String weatherCodeText) {
            this.weatherCodeText = weatherCodeText;
            return this;
        }

        public final Builder weatherCodeValue(String weatherCodeValue) {
            this.weatherCodeValue = weatherCodeValue;
            return this;
        }

        public final Builder visibility(DataValue visibility) {
            this.visibility = visibility;
            return this;
        }

        public final Builder pressure(DataValue pressure) {
            this.pressure = pressure;
            return this;
        }

        public final Builder dewPoint(DataValue dewPoint) {
            this.dewPoint = dewPoint;
            return this;
        }

        public final Builder windChill(DataValue windChill) {
            this.windChill = windChill;
            return this;
        }

        /**
         * Expects one of VFR, MVFR, IFR or LIFR; the value is stored as given.
         */
        public final Builder flightCategory(@FlightCategory final int flightCategory) {
            this.flightCategory = flightCategory;
            return this;
        }

        public final Builder heatIndex(DataValue heatIndex) {
            this.heatIndex = heatIndex;
            return this;
        }

        public final Builder cloudCoverText(String cloudCoverText) {
            this.cloudCoverText = cloudCoverText;
            return this;
        }

        public final Builder cloudCover(DataValue cloudCover) {
            this.cloudCover = cloudCover;
            return this;
        }

        public final Builder cloudCeiling(DataValue cloudCeiling) {
            this.cloudCeiling = cloudCeiling;
            return this;
        }

        public final Builder relativeHumidity(DataValue relativeHumidity) {
            this.relativeHumidity = relativeHumidity;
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

        public final Builder windGust(DataValue windGust) {
            this.windGust = windGust;
            return this;
        }

        /**
         * Station is compared and hashed as part of this Condition, so two readings from different
         * stations are unequal even with identical values.
         */
        public final Builder station(Station station) {
            this.station = station;
            return this;
        }

        public final Condition build() {
            return new Condition(this);
        }
    }

    /**
     * Compares all twenty fields with Objects.equals, which boxes flightCategory and daylight and
     * treats matching nulls as equal.
     */
    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final Condition condition = (Condition) o;
        return Objects.equals(temperature, condition.temperature) &&
                Objects.equals(weatherCodeText, condition.weatherCodeText) &&
                Objects.equals(weatherCodeValue, condition.weatherCodeValue) &&
                Objects.equals(windChill, condition.windChill) &&
                Objects.equals(windDirection, condition.windDirection) &&
                Objects.equals(windGust, condition.windGust) &&
                Objects.equals(windSpeed, condition.windSpeed) &&
                Objects.equals(station, condition.station) &&
                Objects.equals(rawMetar, condition.rawMetar) &&
                Objects.equals(cloudCeiling, condition.cloudCeiling) &&
                Objects.equals(cloudCover, condition.cloudCover) &&
                Objects.equals(cloudCoverText, condition.cloudCoverText) &&
                Objects.equals(dewPoint, condition.dewPoint) &&
                Objects.equals(relativeHumidity, condition.relativeHumidity) &&
                Objects.equals(heatIndex, condition.heatIndex) &&
                Objects.equals(flightCategory, condition.flightCategory) &&
                Objects.equals(issueTime, condition.issueTime) &&
                Objects.equals(visibility, condition.visibility) &&
                Objects.equals(pressure, condition.pressure) &&
                Objects.equals(daylight, condition.daylight);
    }

    /**
     * Hashes eighteen of the fields, leaving out dewPoint and relativeHumidity; since those still
     * take part in equals, equal objects keep equal hashes, and conditions differing only there
     * share a hash.
     */
    @Override
    public final int hashCode() {
        return Objects.hash(temperature, weatherCodeText, weatherCodeValue, windChill, windDirection,
                windGust, windSpeed, station, rawMetar, cloudCeiling, cloudCover, cloudCoverText,
                heatIndex, flightCategory, issueTime, visibility, pressure, daylight);
    }

    /**
     * Source-only marker for flight category ints; it declares no members and is discarded at
     * compile time, so it documents intent without restricting values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface FlightCategory {
    }
}
