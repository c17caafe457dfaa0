package com.bradanor.velocityweather.Core.Models.Observation;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.APIModel;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;

import java.util.Date;
import java.util.Objects;

/**
 * A moving observing platform performing surface observations.
 *
 */
public final class Ship extends APIModel {

    /**
     * The time this ship submitted an observation.
     */
    @Nullable
    public final Date issueTime;

    /**
     * The {@link LatLng} location of ship.
     */
    @NonNull
    public final LatLng coordinate;

    /**
     * Sea level pressure.
     */
    @Nullable
    public final DataValue pressure;

    /**
     * Dew point temperature.
     */
    @Nullable
    public final DataValue dewPoint;

    /**
     * Tendency of the sea level pressure change.
     */
    public final double pressureTendency;

    /**
     * Air temperature.
     */
    @Nullable
    public final DataValue temperature;

    /**
     * Wind speed.
     */
    @Nullable
    public final DataValue windSpeed;

    /**
     * Wind direction.
     */
    @Nullable
    public final DataValue windDirection;

    /**
     * Wave heights.
     */
    @Nullable
    public final DataValue waveHeight;

    /**
     * Dominant wave period.
     */
    @Nullable
    public final DataValue waveDomPeriod;

    /**
     * Water temperature.
     */
    @Nullable
    public final DataValue waterTemperature;

    /**
     * Station Visibility.
     */
    @Nullable
    public final DataValue visibility;

    /**
     * Used for the creation of a new {@link Ship}.
     *
     * @param coordinate the coordinate (required)
     * @return the builder
     */
    public static Builder builder(@NonNull LatLng coordinate) {
        // The coordinate is the only required value. Every other field is optional and stays null,
        // or 0.0 for pressureTendency, unless its setter is called.
        return new Builder(coordinate);
    }

    /**
     * Copies the builder's current values, so later builder calls do not change a Ship that was
     * already built.
     */
    private Ship(Builder builder) {
        issueTime = builder.issueTime;
        coordinate = builder.coordinate;
        pressure = builder.pressure;
        dewPoint = builder.dewPoint;
        // A primitive with no "unset" state: a ship built without pressureTendency(...) reports
        // 0.0, the same as a measured tendency of 0.0.
        pressureTendency = builder.pressureTendency;
        temperature = builder.temperature;
        windSpeed = builder.windSpeed;
        windDirection = builder.windDirection;
        waveHeight = builder.waveHeight;
        waveDomPeriod = builder.waveDomPeriod;
        waterTemperature = builder.waterTemperature;
        visibility = builder.visibility;
    }

    /**
     * Two ships are equal only if they are the exact same class and every field matches. Null
     * fields match only other nulls.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Ship that = (Ship) o;

        // pressureTendency is boxed to Double here, so NaN equals NaN, but 0.0 does not equal
        // -0.0.
        return Objects.equals(coordinate, that.coordinate)
                && Objects.equals(issueTime, that.issueTime)
                && Objects.equals(pressure, that.pressure)
                && Objects.equals(pressureTendency, that.pressureTendency)
                && Objects.equals(dewPoint, that.dewPoint)
                && Objects.equals(temperature, that.temperature)
                && Objects.equals(windDirection, that.windDirection)
                && Objects.equals(windSpeed, that.windSpeed)
                && Objects.equals(waveHeight, that.waveHeight)
                && Objects.equals(waveDomPeriod, that.waveDomPeriod)
                && Objects.equals(waterTemperature, that.waterTemperature)
                && Objects.equals(visibility, that.visibility);
    }

    /**
     * pressure is compared in equals but not hashed here. Ships that are equal still hash the same
     * because every hashed field is also compared in equals.
     */
    @Override
    public int hashCode() {
        return Objects.hash(coordinate, issueTime, pressureTendency, dewPoint, temperature, windDirection, windSpeed,
                waveHeight, waveDomPeriod, waterTemperature, visibility);
    }

    /**
     * Builder for producing a new {@link Ship}.
     *
     */
    public static final class Builder {
        private Date issueTime;
        private final LatLng coordinate;
        private DataValue pressure;
        private DataValue dewPoint;
        /**
         * Defaults to 0.0 until pressureTendency(...) is called.
         */
        private double pressureTendency;
        private DataValue temperature;
        private DataValue windSpeed;
        private DataValue windDirection;
        private DataValue waveHeight;
        private DataValue waveDomPeriod;
        private DataValue waterTemperature;
        private DataValue visibility;

        /**
         * Rejects a null coordinate when the builder is created, so build() can never produce a
         * Ship without one.
         */
        private Builder(@NonNull LatLng coordinate) {
            Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
            this.coordinate = coordinate;
        }

        /**
         * Sets the time this ship submitted an observation
         *
         * @param issueTime the issue time
         * @return the builder
         */
        public Builder issueTime(Date issueTime) {
            this.issueTime = issueTime;
            return this;
        }

        /**
         * Sets the sea level pressure
         *
         * @param pressure the pressure
         * @return the builder
         */
        public Builder pressure(DataValue pressure) {
            this.pressure = pressure;
            return this;
        }

        /**
         * Sets the dew point temperature
         *
         * @param dewPoint the dew point
         * @return the builder
         */
        public Builder dewPoint(DataValue dewPoint) {
            this.dewPoint = dewPoint;
            return this;
        }

        /**
         * Sets the tendency in sea level pressure change
         *
         * @param pressureTendency the pressure tendency
         * @return the builder
         */
        public Builder pressureTendency(double pressureTendency) {
            this.pressureTendency = pressureTendency;
            return this;
        }

        /**
         * Sets the temperature
         *
         * @param temperature the temperature
         * @return the builder
         */
        public Builder temperature(DataValue temperature) {
            this.temperature = temperature;
            return this;
        }

        /**
         * Sets the wind speed
         *
         * @param windSpeed the wind speed
         * @return the builder
         */
        public Builder windSpeed(DataValue windSpeed) {
            this.windSpeed = windSpeed;
            return this;
        }

        /**
         * Sets the wind direction
         *
         * @param windDirection the wind direction
         * @return the builder
         */
        public Builder windDirection(DataValue windDirection) {
            this.windDirection = windDirection;
            return this;
        }

        /**
         * Sets the wave heights
         *
         * @param waveHeight the wave height
         * @return the builder
         */
        public Builder waveHeight(DataValue waveHeight) {
            this.waveHeight = waveHeight;
            return this;
        }

        /**
         * Sets the dominant wave period
         *
         * @param waveDomPeriod the dominant wave period
         * @return the builder
         */
        public Builder waveDomPeriod(DataValue waveDomPeriod) {
            this.waveDomPeriod = waveDomPeriod;
            return this;
        }

        /**
         * Sets the water temperature
         *
         * @param waterTemperature the water temperature
         * @return the builder
         */
        public Builder waterTemperature(DataValue waterTemperature) {
            this.waterTemperature = waterTemperature;
            return this;
        }

        /**
         * Sets the station visibility
         *
         * @param visibility the visibility
         * @return the builder
         */
        public Builder visibility(DataValue visibility) {
            this.visibility = visibility;
            return this;
        }

        /**
         * Returns an immutable object of type {@link Ship}.
         */
        public Ship build() {
            // Every call makes a new Ship from the current builder state. The builder can be
            // changed and built again.
            return new Ship(this);
        }
    }
}
