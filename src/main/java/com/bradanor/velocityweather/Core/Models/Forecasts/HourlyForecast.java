package com.bradanor.velocityweather.Core.Models.Forecasts;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.APIModel;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.util.Date;
import java.util.Objects;

/**
 * Holds all relevant weather attributes for an hourly forecast.
 */
public class HourlyForecast extends APIModel {

    /**
     * Boolean value indicating whether this {@code HourlyForecast} is a daytime or nighttime forecast.
     */
    public final boolean daylight;

    /**
     * Date/time this {@code Forecast} is valid from.
     */
    @Nullable
    public final Date validBegin;

    /**
     * Temperature for this {@code Forecast}.
     */
    @NonNull
    public final DataValue temperature;

    /**
     * Dew point for this {@code Forecast}.
     */
    @Nullable
    public final DataValue dewPoint;

    /**
     * Heat index for this {@code Forecast}.
     */
    @Nullable
    public final DataValue heatIndex;

    /**
     * Wind chill for this {@code Forecast}.
     */
    @Nullable
    public final DataValue windChill;

    /**
     * Cloud coverage assigned to this {@code Forecast}.
     */
    @Nullable
    public final String cloudCoverText;

    /**
     * Cloud coverage value assigned to this {@code Forecast}.
     */
    @Nullable
    public final DataValue cloudCoverValue;

    /**
     * Weather condition assigned to this {@code Forecast}.
     */
    @Nullable
    public final String weatherCodeText;

    /**
     * Weather condition value assigned to this {@code Forecast}.
     */
    @Nullable
    public final String weatherCodeValue;

    /**
     * Relative humidity for this {@code Forecast}.
     */
    @Nullable
    public final DataValue relativeHumidity;

    /**
     * Probability of precipitation for this {@code Forecast}.
     */
    @Nullable
    public final DataValue precipitationProbability;

    /**
     * Wind speed for this {@code Forecast}.
     */
    @Nullable
    public final DataValue windSpeed;

    /**
     * Wind direction for this {@code Forecast}.
     */
    @Nullable
    public final DataValue windDirection;

    /**
     * Wind gust for this {@code Forecast}.
     */
    @Nullable
    public final DataValue windGust;

    /**
     * Pressure for this {@code Forecast}.
     */
    @Nullable
    public final DataValue pressure;

    /**
     * Fields are read from the builder once, at build time. Later calls on the same builder do not
     * reach this instance.
     */
    private HourlyForecast(Builder builder) {
        this.daylight = builder.daylight;
        this.validBegin = builder.validBegin;
        this.temperature = builder.temperature;
        this.dewPoint = builder.dewPoint;
        this.heatIndex = builder.heatIndex;
        this.windChill = builder.windChill;
        this.cloudCoverText = builder.cloudCoverText;
        this.cloudCoverValue = builder.cloudCoverValue;
        this.weatherCodeText = builder.weatherCodeText;
        this.weatherCodeValue = builder.weatherCodeValue;
        this.relativeHumidity = builder.relativeHumidity;
        this.precipitationProbability = builder.precipitationProbability;
        this.windSpeed = builder.windSpeed;
        this.windDirection = builder.windDirection;
        this.windGust = builder.windGust;
        this.pressure = builder.pressure;
    }

    /**
     * Returns a new {@code HourlyForecast.Builder} instance.
     */
    public static Builder builder(@NonNull DataValue temperature) {
        return new Builder(temperature);
    }

    /**
     * {@code HourlyForecast} builder static inner class.
     */
    public static final class Builder {

        /**
         * This is a primitive, so a builder that never calls daylight(...) yields false, which
         * cannot be told apart from an explicit daylight(false).
         */
        private boolean daylight;
        private Date validBegin;
        private DataValue temperature;
        private DataValue dewPoint;
        private DataValue heatIndex;
        private DataValue windChill;
        private String cloudCoverText;
        private DataValue cloudCoverValue;
        private String weatherCodeText;
        private String weatherCodeValue;
        private DataValue relativeHumidity;
        private DataValue precipitationProbability;
        private DataValue windSpeed;
        private DataValue windDirection;
        private DataValue windGust;
        private DataValue pressure;

        public Builder(@NonNull DataValue temperature) {
            this.temperature = Preconditions.checkNotNull(temperature, "temperature cannot be null");
        }

        /**
         * Sets the {@code daylight} and returns a reference to this Builder enabling method chaining.
         */
        public Builder daylight(boolean val) {
            daylight = val;
            return this;
        }

        /**
         * Sets the {@code validBegin} and returns a reference to this Builder enabling method chaining.
         */
        public Builder validBegin(Date val) {
            validBegin = val;
            return this;
        }

        /**
         * Sets the {@code dewPoint} and returns a reference to this Builder enabling method chaining.
         */
        public Builder dewPoint(DataValue val) {
            dewPoint = val;
            return this;
        }

        /**
         * Sets the {@code heatIndex} and returns a reference to this Builder enabling method chaining.
         */
        public Builder heatIndex(DataValue val) {
            heatIndex = val;
            return this;
        }

        /**
         * Sets the {@code windChill} and returns a reference to this Builder enabling method chaining.
         */
        public Builder windChill(DataValue val) {
            windChill = val;
            return this;
        }

        /**
         * Sets the {@code cloudCoverText} and returns a reference to this Builder enabling method chaining.
         */
        public Builder cloudCoverText(String val) {
            cloudCoverText = val;
            return this;
        }

        /**
         * Sets the {@code cloudCoverValue} and returns a reference to this Builder enabling method chaining.
         */
        public Builder cloudCoverValue(DataValue val) {
            cloudCoverValue = val;
            return this;
        }

        /**
         * Sets the {@code weatherCodeText} and returns a reference to this Builder enabling method chaining.
         */
        public Builder weatherCodeText(String val) {
            weatherCodeText = val;
            return this;
        }

        /**
         * Sets the {@code weatherCodeValue} and returns a reference to this Builder enabling method chaining.
         */
        public Builder weatherCodeValue(String val) {
            weatherCodeValue = val;
            return this;
        }

        /**
         * Sets the {@code relativeHumidity} and returns a reference to this Builder enabling method chaining.
         */
        public Builder relativeHumidity(DataValue val) {
            relativeHumidity = val;
            return this;
        }

        /**
         * Sets the {@code precipitationProbability} and returns a reference to this Builder enabling method chaining.
         */
        public Builder precipitationProbability(DataValue val) {
            precipitationProbability = val;
            return this;
        }

        /**
         * Sets the {@code windSpeed} and returns a reference to this Builder enabling method chaining.
         */
        public Builder windSpeed(DataValue val) {
            windSpeed = val;
            return this;
        }

        /**
         * Sets the {@code windDirection} and returns a reference to this Builder enabling method chaining.
         */
        public Builder windDirection(DataValue val) {
            windDirection = val;
            return this;
        }

        /**
         * Sets the {@code windGust} and returns a reference to this Builder enabling method chaining.
         */
        public Builder windGust(DataValue val) {
            windGust = val;
            return this;
        }

        /**
         * Sets the {@code pressure} and returns a reference to this Builder enabling method chaining.
         */
        public Builder pressure(DataValue val) {
            pressure = val;
            return this;
        }

        /**
         * Returns a {@code HourlyForecast} built from the parameters previously set.
         */
        public HourlyForecast build() {
            return new HourlyForecast(this);
        }
    }
    /**
     * The class is not final and getClass() is compared. An instance of a subclass therefore never
     * equals a plain HourlyForecast, even with identical field values.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        HourlyForecast that = (HourlyForecast) o;
        // daylight is autoboxed for Objects.equals, which gives the same result as ==. pressure
        // does not take part in the comparison, so two forecasts that differ only in pressure are
        // equal.
        return Objects.equals(daylight, that.daylight) &&
                Objects.equals(validBegin, that.validBegin) &&
                Objects.equals(temperature, that.temperature) &&
                Objects.equals(dewPoint, that.dewPoint) &&
                Objects.equals(heatIndex, that.heatIndex) &&
                Objects.equals(windChill, that.windChill) &&
                Objects.equals(cloudCoverText, that.cloudCoverText) &&
                Objects.equals(cloudCoverValue, that.cloudCoverValue) &&
                Objects.equals(weatherCodeText, that.weatherCodeText) &&
                Objects.equals(weatherCodeValue, that.weatherCodeValue) &&
                Objects.equals(relativeHumidity, that.relativeHumidity) &&
                Objects.equals(precipitationProbability, that.precipitationProbability) &&
                Objects.equals(windSpeed, that.windSpeed) &&
                Objects.equals(windGust, that.windGust) &&
                Objects.equals(windDirection, that.windDirection);
    }

    /**
     * This hashes the same fields equals compares, with pressure excluded from both. The field
     * order here differs from equals, which is harmless as long as the two sets match. Any field
     * added to one must be added to the other.
     */
    @Override
    public int hashCode() {
        return Objects.hash(daylight, validBegin, temperature, dewPoint, heatIndex, windChill, cloudCoverText, cloudCoverValue, weatherCodeText, weatherCodeValue, relativeHumidity, precipitationProbability, windSpeed, windDirection, windGust);
    }
}
