/*
 * Holds one zone's winds and temperatures aloft data: a zone id and an ordered list of forecasts,
 * each with an issue time, a validity window and raw text. The outer model and Forecast are each
 * made through a nested builder whose constructor is private, so callers start from the static
 * builder() methods, set fields by chaining, then call build(). Both types keep only what the
 * builders supplied, with the forecast list exposed read-only.
 */
package com.bradanor.velocityweather.Core.Models.Aviation;

import com.bradanor.velocityweather.Core.Models.APIModel;

import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Model object used to represent Winds and Temperatures aloft Aviation information.
 * Contains basic information in addition to a list of forecasts
 *
 */
public final class WindsAndTemperaturesAloft extends APIModel{

    public final String zoneId;
    public final List<Forecast> forecasts;

    private WindsAndTemperaturesAloft(final Builder builder) {
        this.zoneId = builder.zoneId;
        // A null list becomes an immutable empty list; otherwise the caller's list is wrapped
        // read-only rather than copied, keeping its order and reflecting later edits to it.
        this.forecasts = builder.forecasts != null ? Collections.unmodifiableList(builder.forecasts) : Collections.<Forecast>emptyList();
    }

    public static Builder builder() { return new Builder(); }

    /**
     * Builder class.
     *
     */
    public static final class Builder {
        private String zoneId;
        private List<Forecast> forecasts;

        /**
         * Private, so code outside this class must go through builder().
         */
        private Builder() {
        }

        public Builder zoneId(String zoneId) {
            this.zoneId = zoneId;
            return this;
        }

        public Builder forecasts(List<Forecast> forecasts) {
            this.forecasts = forecasts;
            return this;
        }

        public WindsAndTemperaturesAloft build() {
            return new WindsAndTemperaturesAloft(this);
        }
    }

    /**
     * Specific forecast info.
     *
     */
    public static final class Forecast {
        /**
         * One forecast period; validBegin and validEnd are Dates while issueTime stays a string,
         * and the constructor stores all four values as given without checking that begin precedes
         * end.
         */
        public final String issueTime;
        public final Date validBegin;
        public final Date validEnd;
        public final String rawText;

        private Forecast(final Forecast.Builder builder) {
            this.issueTime = builder.issueTime;
            this.validBegin = builder.validBegin;
            this.validEnd = builder.validEnd;
            this.rawText = builder.rawText;
        }

        public static Builder builder() { return new Builder(); }

        /**
         * Builder class.
         *
         */
        public static final class Builder {
            private String issueTime;
            private Date validBegin;
            private Date validEnd;
            private String rawText;

            private Builder() {
            }

            public Builder issueTime(String issueTime) {
                this.issueTime = issueTime;
                return this;
            }

            public Builder validBegin(Date validBegin) {
                this.validBegin = validBegin;
                return this;
            }

            public Builder validEnd(Date validEnd) {
                this.validEnd = validEnd;
                return this;
            }

            public Builder rawText(String rawText) {
                this.rawText = rawText;
                return this;
            }

            public Forecast build() {
                return new Forecast(this);
            }
        }
    }
}
