/*
 * Immutable geocoder place, built through a Builder that requires a coordinate and optionally
 * takes a city; the other region fields are set by chained calls. The constructor copies the
 * builder's fields and derives fullName once. fullName, together with the coordinate, then drives
 * equality, hashing and toString. getState is a separate helper that pulls the state part out of a
 * region code.
 */
package com.bradanor.velocityweather.Core.Models.Miscellaneous;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.APIModel;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;

import java.util.Objects;

/**
 * A place the geocoder returns: its position, name and the regions it lies in.
 */
public final class Placemark extends APIModel {

    @NonNull
    public final LatLng coordinate;

    @Nullable
    public final String city;

    @Nullable
    public final String state;

    @Nullable
    public final String region;

    @Nullable
    public final String regionCode;

    @Nullable
    public final String country;

    @Nullable
    public final String countryCode;

    @Nullable
    public final String county;

    @Nullable
    public final String countyCode;

    /**
     * Population and rank stay 0 when the builder never sets them.
     */
    public final int population;

    public final int rank;

    /**
     * "City, ST" when both are known, else whichever is; the coordinate when neither is.
     */
    @NonNull
    public final String fullName;

    /**
     * The fields are copied once, so later builder calls do not change a placemark that is already
     * built.
     */
    private Placemark(Builder builder) {
        this.coordinate = builder.coordinate;
        this.city = builder.city;
        this.state = builder.state;
        this.region = builder.region;
        this.regionCode = builder.regionCode;
        this.country = builder.country;
        this.countryCode = builder.countryCode;
        this.county = builder.county;
        this.countyCode = builder.countyCode;
        this.population = builder.population;
        this.rank = builder.rank;
        // This uses the raw state field, not getState's result: city "Tampa" with state "FL" gives
        // "Tampa, FL", and the city alone gives "Tampa".
        if (city != null && state != null) {
            fullName = city + ", " + state;
        } else if (city != null) {
            fullName = city;
        } else if (state != null) {
            fullName = state;
        } else {
            // Locale.US keeps a decimal point, and each value is rounded to four places: (27.95,
            // -82.4572) gives "27.9500, -82.4572".
            fullName = String.format(java.util.Locale.US, "%.4f, %.4f", coordinate.latitude, coordinate.longitude);
        }
    }

    public static Builder builder(@NonNull LatLng coordinate) {
        return new Builder(coordinate, null);
    }

    public static Builder builder(@NonNull LatLng coordinate, @Nullable String city) {
        return new Builder(coordinate, city);
    }

    /**
     * The state part of a region code: "US-FL" gives "FL", a plain "FL" stays as it is.
     */
    @Nullable
    public static String getState(@Nullable String regionCode) {
        if (regionCode == null) return null;
        // The last dash wins, so "A-B-C" gives "C" and "US-" gives an empty string.
        int dash = regionCode.lastIndexOf('-');
        return dash >= 0 ? regionCode.substring(dash + 1) : regionCode;
    }

    public static final class Builder {
        private final LatLng coordinate;
        private final String city;
        private String state;
        private String region;
        private String regionCode;
        private String country;
        private String countryCode;
        private String county;
        private String countyCode;
        private int population;
        private int rank;

        private Builder(@NonNull LatLng coordinate, @Nullable String city) {
            // The coordinate is checked here, when the builder is created, and not at build.
            this.coordinate = Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
            this.city = city;
        }

        /**
         * Each setter returns the builder for chaining and accepts null; setting a field twice
         * keeps the last value.
         */
        public Builder state(String state) { this.state = state; return this; }

        public Builder region(String region) { this.region = region; return this; }

        public Builder regionCode(String regionCode) { this.regionCode = regionCode; return this; }

        public Builder country(String country) { this.country = country; return this; }

        public Builder countryCode(String countryCode) { this.countryCode = countryCode; return this; }

        public Builder county(String county) { this.county = county; return this; }

        public Builder countyCode(String countyCode) { this.countyCode = countyCode; return this; }

        public Builder population(int population) { this.population = population; return this; }

        public Builder rank(int rank) { this.rank = rank; return this; }

        /**
         * Each call makes a new placemark from the builder's current state, so one builder can
         * produce several placemarks.
         */
        public Placemark build() { return new Placemark(this); }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Placemark that = (Placemark) o;
        // Only coordinate and fullName count: two placemarks at one coordinate named "Tampa, FL"
        // are equal even with different counties or populations.
        return Objects.equals(coordinate, that.coordinate) && Objects.equals(fullName, that.fullName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(coordinate, fullName);
    }

    @Override
    public String toString() {
        return fullName;
    }
}
