/*
 * Holds one buoy observation in final fields, assembled through a nested builder. A Builder comes
 * from builder(identifier, coordinate), the only two required values; every other reading is
 * optional, set through chained setters, and stays null when not supplied. build() hands the
 * builder to the private constructor, which copies each field, so later builder calls don't change
 * a Buoy already built. equals and hashCode compare the identity and most readings, but not
 * windChill or issueTime.
 */
package com.bradanor.velocityweather.Core.Models.Observation;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.APIModel;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;

import java.util.Date;
import java.util.Objects;

public final class Buoy extends APIModel {

    @NonNull
    public final LatLng coordinate;

    @NonNull
    public final String identifier;

    @Nullable
    public final DataValue elevation;

    @Nullable
    public final String name;

    @Nullable
    public final DataValue pressure;

    @Nullable
    public final DataValue dewPoint;

    /**
     * windChill appears in neither equals nor hashCode, so a differing wind chill alone does not
     * make two buoys unequal.
     */
    @Nullable
    public final DataValue windChill;

    @Nullable
    public final DataValue heatIndex;

    @Nullable
    public final DataValue temperature;

    @Nullable
    public final DataValue relativeHumidity;

    @Nullable
    public final DataValue windGust;

    @Nullable
    public final DataValue windSpeed;

    @Nullable
    public final DataValue windDirection;

    @Nullable
    public final DataValue waveHeight;

    @Nullable
    public final DataValue waveDomPeriod;

    @Nullable
    public final DataValue waterTemperature;

    @Nullable
    public final DataValue tide;

    /**
     * Stored but left out of equals and hashCode, so two readings from the same buoy that differ
     * only in issue time compare equal.
     */
    @Nullable
    public final Date issueTime;

    /**
     * Only reachable through Builder.build(); it copies builder state field by field and makes no
     * checks of its own, relying on the checks made when the builder was created.
     */
    private Buoy(final Builder builder) {
        this.coordinate = builder.coordinate;
        this.identifier = builder.identifier;
        this.elevation = builder.elevation;
        this.name = builder.name;
        this.pressure = builder.pressure;
        this.dewPoint = builder.dewPoint;
        this.windChill = builder.windChill;
        this.heatIndex = builder.heatIndex;
        this.temperature = builder.temperature;
        this.relativeHumidity = builder.relativeHumidity;
        this.windGust = builder.windGust;
        this.windSpeed = builder.windSpeed;
        this.windDirection = builder.windDirection;
        this.waveHeight = builder.waveHeight;
        this.waveDomPeriod = builder.waveDomPeriod;
        this.waterTemperature = builder.waterTemperature;
        this.tide = builder.tide;
        this.issueTime = builder.issueTime;
    }

    /**
     * Entry point for construction; identifier and coordinate go to the builder constructor, which
     * checks them before any optional value can be set.
     */
    public static Builder builder(@NonNull String identifier, @NonNull LatLng coordinate) {
        return new Builder(identifier, coordinate);
    }

    /**
     * Mutable accumulator for a Buoy: required values are final and set once, optional ones start
     * null, and each setter overwrites the previous value and returns the same builder so calls
     * can be chained.
     */
    public static final class Builder {

        private final LatLng coordinate;
        private final String identifier;
        private DataValue elevation;
        private String name;
        private DataValue pressure;
        private DataValue dewPoint;
        private DataValue windChill;
        private DataValue heatIndex;
        private DataValue temperature;
        private DataValue relativeHumidity;
        private DataValue windGust;
        private DataValue windSpeed;
        private DataValue windDirection;
        private DataValue waveHeight;
        private DataValue waveDomPeriod;
        private DataValue waterTemperature;
        private DataValue tide;
        private Date issueTime;

        /**
         * Checks run here rather than in Buoy's constructor, so the checks on identifier and
         * coordinate run once, before any optional value is set.
         */
        private Builder(@NonNull String identifier, @NonNull LatLng coordinate) {
            this.identifier = Preconditions.checkNotNull(identifier, "identifier cannot be null");
            this.coordinate = Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
        }

        /**
         * Setters accept null, which clears a value set earlier.
         */
        public final Builder elevation(DataValue elevation) {
            this.elevation = elevation;
            return this;
        }

        public final Builder name(String name) {
            this.name = name;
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

        public final Builder heatIndex(DataValue heatIndex) {
            this.heatIndex = heatIndex;
            return this;
        }

        public final Builder temperature(DataValue temperature) {
            this.temperature = temperature;
            return this;
        }

        public final Builder relativeHumidity(DataValue relativeHumidity) {
            this.relativeHumidity = relativeHumidity;
            return this;
        }

        public final Builder windGust(DataValue windGust) {
            this.windGust = windGust;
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

        public final Builder waveHeight(DataValue waveHeight) {
            this.waveHeight = waveHeight;
            return this;
        }

        public final Builder waveDomPeriod(DataValue waveDomPeriod) {
            this.waveDomPeriod = waveDomPeriod;
            return this;
        }

        public final Builder waterTemperature(DataValue waterTemperature) {
            this.waterTemperature = waterTemperature;
            return this;
        }

        public final Builder tide(DataValue tide) {
            this.tide = tide;
            return this;
        }

        public final Builder issueTime(Date issueTime) {
            this.issueTime = issueTime;
            return this;
        }

        /**
         * Each call creates a separate instance while the builder keeps its state, so calling
         * build() twice with no changes in between yields two equal Buoys.
         */
        public final Buoy build() {
            return new Buoy(this);
        }
    }

    /**
     * Compares with Objects.equals, so matching nulls count as equal and a null never matches a
     * value.
     */
    @Override
    public final boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final Buoy buoy = (Buoy) o;
        return Objects.equals(coordinate, buoy.coordinate) &&
                Objects.equals(identifier, buoy.identifier) &&
                Objects.equals(pressure, buoy.pressure) &&
                Objects.equals(dewPoint, buoy.dewPoint) &&
                Objects.equals(temperature, buoy.temperature) &&
                Objects.equals(windDirection, buoy.windDirection) &&
                Objects.equals(windSpeed, buoy.windSpeed) &&
                Objects.equals(waveHeight, buoy.waveHeight) &&
                Objects.equals(waveDomPeriod, buoy.waveDomPeriod) &&
                Objects.equals(waterTemperature, buoy.waterTemperature) &&
                Objects.equals(elevation, buoy.elevation) &&
                Objects.equals(name, buoy.name) &&
                Objects.equals(pressure, buoy.pressure) &&
                Objects.equals(heatIndex, buoy.heatIndex) &&
                Objects.equals(relativeHumidity, buoy.relativeHumidity) &&
                Objects.equals(windGust, buoy.windGust) &&
                Objects.equals(tide, buoy.tide) &&
                Objects.equals(waterTemperature, buoy.waterTemperature);
    }

    /**
     * Hashes the same sixteen fields that equals compares, so equal buoys always hash alike.
     */
    @Override
    public final int hashCode() {
        return Objects.hash(coordinate, identifier, dewPoint, temperature, windDirection, windSpeed,
                waveHeight, waveDomPeriod, waterTemperature, elevation, name, pressure, heatIndex,
                relativeHumidity, windGust, tide);
    }
}
