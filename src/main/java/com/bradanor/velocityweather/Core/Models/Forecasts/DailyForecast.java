package com.bradanor.velocityweather.Core.Models.Forecasts;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.APIModel;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.util.Date;
import java.util.Objects;

/**
 * Holds all relevant weather attributes for a daily forecast.
 */
final public class DailyForecast extends APIModel {

    /**
     * Text describing the daily forecast.
     */
    @Nullable
    public final String description;

    /**
     * The maximum temperature for this daily forecast.
     */
    @NonNull
    public final DataValue temperatureMax;

    /**
     * The minimum temperature for this daily forecast.
     */
    @NonNull
    public final DataValue temperatureMin;

    /**
     * The daytime forecast for this day.
     */
    @Nullable
    public final Forecast daytimeForecast;

    /**
     * The nighttime forecast for this day.
     */
    @Nullable
    public final Forecast nighttimeForecast;

    private DailyForecast(Builder builder) {
        this.description = builder.description;
        this.nighttimeForecast = builder.nighttimeForecast;
        this.daytimeForecast = builder.daytimeForecast;
        this.temperatureMax = builder.temperatureMax;
        this.temperatureMin = builder.temperatureMin;
    }
    /**
     * Returns a new {@code DailyForecast.Builder} instance.
     */
    public static Builder builder(@NonNull DataValue temperatureMin, @NonNull DataValue temperatureMax) {
        // Minimum comes before maximum here, the reverse of the field order. Both parameters are
        // DataValue, so swapping them still compiles and silently inverts the day's range.
        return new Builder(temperatureMin, temperatureMax);
    }

    /**
     * {@code DailyForecast} builder static inner class.
     */
    public static final class Builder {

        /**
         * Optional fields stay null until their setter is called. The two temperatures are fixed
         * once the Builder is constructed.
         */
        private String description;
        private DailyForecast.Forecast nighttimeForecast;
        private DataValue temperatureMax;
        private DataValue temperatureMin;
        private DailyForecast.Forecast daytimeForecast;

        /**
         * Same argument order as DailyForecast.builder: minimum first, then maximum.
         */
        public Builder(@NonNull DataValue temperatureMin, @NonNull DataValue temperatureMax) {
            this.temperatureMin = Preconditions.checkNotNull(temperatureMin, "temperatureMin cannot be null");
            this.temperatureMax = Preconditions.checkNotNull(temperatureMax, "temperatureMax cannot be null");
        }

        /**
         * Sets the {@code description} and returns a reference to this Builder enabling method chaining.
         */
        public Builder description(String val) {
            // None of these setters validate their argument, so passing null clears a value set
            // earlier.
            description = val;
            return this;
        }

        /**
         * Sets the {@code nighttimeForecast} and returns a reference to this Builder enabling method chaining.
         */
        public Builder nighttimeForecast(DailyForecast.Forecast val) {
            nighttimeForecast = val;
            return this;
        }

        /**
         * Sets the {@code daytimeForecast} and returns a reference to this Builder enabling method chaining.
         */
        public Builder daytimeForecast(DailyForecast.Forecast val) {
            daytimeForecast = val;
            return this;
        }

        /**
         * Returns a {@code DailyForecast} built from the parameters previously set.
         */
        public DailyForecast build() {
            // Each call reads the builder's current fields. One Builder can therefore produce
            // several instances, and setters called afterwards do not change instances already
            // built.
            return new DailyForecast(this);
        }
    }

    /**
     * Holds all relevant weather attributes for a particular forecast.
     */
    public static class Forecast {

        /**
         * Text describing the forecast.
         */
        @Nullable
        public final String description;

        /**
         * Date/time this {@code Forecast} is valid from.
         */
        @Nullable
        public final Date validBegin;

        /**
         * Date/time this {@code Forecast} is valid until.
         */
        @Nullable
        public final Date validEnd;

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
         * The computed representation of cloud coverage.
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
         * Snow precipitation accumulation for this {@code Forecast}.
         */
        @Nullable
        public final DataValue precipitationSnow;

        /**
         * Liquid precipitation accumulation for this {@code Forecast}.
         */
        @Nullable
        public final DataValue precipitationLiquid;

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
         * Maximum pressure for this {@code Forecast}.
         */
        @Nullable
        public final DataValue pressureMax;

        /**
         * Minimum pressure for this {@code Forecast}.
         */
        @Nullable
        public final DataValue pressureMin;

        /**
         * Weather condition description for this {@code Forecast}.
         */
        public final String text;

        /**
         * Only temperature is checked on the way in. Every other field, including text and both
         * validity dates, may be null. No ordering between validBegin and validEnd is enforced
         * here.
         */
        private Forecast(Builder builder) {
            this.description = builder.description;
            this.validBegin = builder.validBegin;
            this.validEnd = builder.validEnd;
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
            this.precipitationSnow = builder.precipitationSnow;
            this.precipitationLiquid = builder.precipitationLiquid;
            this.windSpeed = builder.windSpeed;
            this.windDirection = builder.windDirection;
            this.windGust = builder.windGust;
            this.pressure = builder.pressure;
            this.pressureMax = builder.pressureMax;
            this.pressureMin = builder.pressureMin;
            this.text = builder.text;
        }
        /**
         * Returns a new {@code Forecast.Builder} instance.
         */
        public static Builder builder(@NonNull DataValue temperature) {
            // temperature is the only value the builder requires. Everything else is set through
            // the chained setters.
            return new Builder(temperature);
        }

        /**
         * {@code Forecast} builder static inner class.
         */
        public static final class Builder {
            private String description;
            private Date validBegin;
            private Date validEnd;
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
            private DataValue precipitationSnow;
            private DataValue precipitationLiquid;
            private DataValue windSpeed;
            private DataValue windDirection;
            private DataValue windGust;
            private DataValue pressure;
            private DataValue pressureMax;
            private DataValue pressureMin;
            private String text;

            public Builder(@NonNull DataValue temperature) {
                this.temperature = Preconditions.checkNotNull(temperature, "temperature cannot be null");
            }

            /**
             * Sets the {@code description} and returns a reference to this Builder enabling method chaining.
             */
            public Builder description(String val) {
                description = val;
                return this;
            }

            /**
             * Sets the {@code validBegin} and returns a reference to this Builder enabling method chaining.
             */
            public Builder validBegin(Date val) {
                // The Date object is stored by reference and ends up in the built Forecast as the
                // same object; validEnd behaves the same way.
                validBegin = val;
                return this;
            }

            /**
             * Sets the {@code validEnd} and returns a reference to this Builder enabling method chaining.
             */
            public Builder validEnd(Date val) {
                validEnd = val;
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
             * Sets the {@code precipitationSnow} and returns a reference to this Builder enabling method chaining.
             */
            public Builder precipitationSnow(DataValue val) {
                precipitationSnow = val;
                return this;
            }

            /**
             * Sets the {@code precipitationLiquid} and returns a reference to this Builder enabling method chaining.
             */
            public Builder precipitationLiquid(DataValue val) {
                precipitationLiquid = val;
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
             * Sets the {@code pressureMax} and returns a reference to this Builder enabling method chaining.
             */
            public Builder pressureMax(DataValue val) {
                pressureMax = val;
                return this;
            }

            /**
             * Sets the {@code pressureMin} and returns a reference to this Builder enabling method chaining.
             */
            public Builder pressureMin(DataValue val) {
                pressureMin = val;
                return this;
            }

            /**
             * Sets the {@code text} and returns a reference to this Builder enabling method chaining.
             */
            public Builder text(String val) {
                text = val;
                return this;
            }

            /**
             * Returns a {@code Forecast} built from the parameters previously set.
             */
            public Forecast build() {
                // As with DailyForecast.Builder, repeated calls give separate instances built from
                // the builder's settings at the time of each call.
                return new Forecast(this);
            }
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Forecast that = (Forecast) o;
            return Objects.equals(description, that.description) &&
                    Objects.equals(validBegin, that.validBegin) &&
                    Objects.equals(validEnd, that.validEnd) &&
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
                    Objects.equals(precipitationSnow, that.precipitationSnow) &&
                    Objects.equals(precipitationLiquid, that.precipitationLiquid) &&
                    Objects.equals(windSpeed, that.windSpeed) &&
                    Objects.equals(windDirection, that.windDirection) &&
                    Objects.equals(windGust, that.windGust) &&
                    Objects.equals(pressure, that.pressure) &&
                    Objects.equals(pressureMax, that.pressureMax) &&
                    Objects.equals(pressureMin, that.pressureMin) &&
                    Objects.equals(text, that.text);
        }

        @Override
        public int hashCode() {
            return Objects.hash(description, validBegin, validEnd, temperature, dewPoint, heatIndex,
                    windChill, cloudCoverText, cloudCoverValue, weatherCodeText, weatherCodeValue,
                    relativeHumidity, precipitationProbability, precipitationSnow, precipitationLiquid,
                    windSpeed, windDirection, windGust, pressure, pressureMax, pressureMin, text);
        }
    }

    /**
     * The class is final, so the getClass() test and an instanceof test agree. Two instances are
     * equal only when all five fields match.
     */
    @Override
    final public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DailyForecast forecast = (DailyForecast) o;
        // Objects.equals handles nulls on either side: two null daytime or nighttime forecasts
        // match, while one null and one non-null do not.
        return Objects.equals(temperatureMax, forecast.temperatureMax) &&
                Objects.equals(temperatureMin, forecast.temperatureMin) &&
                Objects.equals(nighttimeForecast, forecast.nighttimeForecast) &&
                Objects.equals(daytimeForecast, forecast.daytimeForecast) &&
                Objects.equals(description, forecast.description);
    }

    /**
     * This must hash exactly the fields equals compares, or equal forecasts could land in
     * different hash buckets. Add any new field to both lists.
     */
    @Override
    final public int hashCode() {
        return Objects.hash(temperatureMax, temperatureMin, nighttimeForecast, daytimeForecast, description);
    }

}
