/*
 * Holds one storm report in final fields: a required coordinate and type, plus optional
 * descriptive strings (source, magnitude, office, text and location names) and an issue time.
 * builder(coordinate, type) checks the two required values, chained setters fill in the rest, and
 * build() passes the builder to the private constructor, which copies each field. Equality and
 * hashing use every field except issueTime.
 */
package com.bradanor.velocityweather.Core.Models.Observation;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.APIModel;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;

import java.util.Date;
import java.util.Objects;

public final class LocalStormReport extends APIModel {

    @NonNull
    public final LatLng coordinate;

    @Nullable
    public final String source;

    /**
     * Held as free text rather than a DataValue, so it is not converted or compared numerically.
     */
    @Nullable
    public final String magnitude;

    @NonNull
    public final String type;

    @Nullable
    public final String nwsOffice;

    @Nullable
    public final String text;

    @Nullable
    public final String county;

    @Nullable
    public final String city;

    @Nullable
    public final String state;

    /**
     * Excluded from equals and hashCode, so reports matching in every other field are treated as
     * equal whatever their times.
     */
    @Nullable
    public final Date issueTime;

    private LocalStormReport(final Builder builder) {
        this.coordinate = builder.coordinate;
        this.source = builder.source;
        this.magnitude = builder.magnitude;
        this.type = builder.type;
        this.nwsOffice = builder.nwsOffice;
        this.text = builder.text;
        this.county = builder.county;
        this.city = builder.city;
        this.state = builder.state;
        this.issueTime = builder.issueTime;
    }

    /**
     * Coordinate and type must be supplied before any optional field; the builder constructor
     * checks both.
     */
    public static Builder builder(@NonNull LatLng coordinate, @NonNull String type) {
        return new Builder(coordinate, type);
    }

    /**
     * Setters overwrite and return the same builder for chaining; a builder can be reused, and
     * each build() copies its current values into a new report.
     */
    public static final class Builder {

        private final LatLng coordinate;
        private final String type;
        private String source;
        private String magnitude;
        private String nwsOffice;
        private String text;
        private String county;
        private String city;
        private String state;
        private Date issueTime;

        /**
         * Both required values pass through Preconditions here, the only checks a report goes
         * through.
         */
        private Builder(final LatLng coordinate, final String type) {
            this.coordinate = Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
            this.type = Preconditions.checkNotNull(type, "type cannot be null");
        }

        public final Builder source(final String source) {
            this.source = source;
            return this;
        }

        public final Builder magnitude(final String magnitude) {
            this.magnitude = magnitude;
            return this;
        }

        public final Builder nwsOffice(final String nwsOffice) {
            this.nwsOffice = nwsOffice;
            return this;
        }

        public final Builder text(final String text) {
            this.text = text;
            return this;
        }

        public final Builder county(final String county) {
            this.county = county;
            return this;
        }

        public final Builder city(final String city) {
            this.city = city;
            return this;
        }

        public final Builder state(final String state) {
            this.state = state;
            return this;
        }

        public final Builder issueTime(final Date issueTime) {
            this.issueTime = issueTime;
            return this;
        }

        public final LocalStormReport build() {
            return new LocalStormReport(this);
        }
    }

    /**
     * Compares nine fields with Objects.equals, so matching nulls count as equal and issueTime
     * plays no part.
     */
    @Override
    public final boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final LocalStormReport that = (LocalStormReport) o;
        return Objects.equals(coordinate, that.coordinate) &&
                Objects.equals(source, that.source) &&
                Objects.equals(magnitude, that.magnitude) &&
                Objects.equals(type, that.type) &&
                Objects.equals(nwsOffice, that.nwsOffice) &&
                Objects.equals(text, that.text) &&
                Objects.equals(county, that.county) &&
                Objects.equals(city, that.city) &&
                Objects.equals(state, that.state);
    }

    /**
     * Hashes the same nine fields equals compares, so equal reports always share a hash.
     */
    @Override
    public final int hashCode() {
        return Objects.hash(coordinate, source, magnitude, type, nwsOffice, text, county, city, state);
    }
}
