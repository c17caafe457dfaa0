/*
 * Holds one earthquake in final fields. Identifier, coordinate, magnitude and issue time are all
 * required and passed to builder() together, leaving depth as the only optional value set through
 * the builder. build() hands the builder to the private constructor, which copies the five fields,
 * and equals and hashCode cover all five.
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

public final class Earthquake extends APIModel {

    @NonNull
    public final LatLng coordinate;

    /**
     * Null when the builder's depth setter is not called.
     */
    @Nullable
    public final DataValue depth;

    @NonNull
    public final DataValue magnitude;

    @NonNull
    public final String identifier;

    @NonNull
    public final Date issueTime;

    private Earthquake(final Builder builder) {
        this.depth = builder.depth;
        this.magnitude = builder.magnitude;
        this.identifier = builder.identifier;
        this.coordinate = builder.coordinate;
        this.issueTime = builder.issueTime;
    }

    /**
     * Unlike the other observation builders, four values are required up front, so a quake cannot
     * be started without its magnitude and time.
     */
    public static Builder builder(@NonNull String identifier,
                                  @NonNull LatLng coordinate,
                                  @NonNull DataValue magnitude,
                                  @NonNull Date issueTime) {
        return new Builder(identifier, coordinate, magnitude, issueTime);
    }

    /**
     * Only depth can change here; the four required fields are final, so every build() from the
     * same builder shares them.
     */
    public static final class Builder {

        private final String identifier;
        private final LatLng coordinate;
        private DataValue depth;
        private final DataValue magnitude;
        private final Date issueTime;

        /**
         * All four required arguments go through Preconditions before the builder exists, the only
         * checks an Earthquake goes through.
         */
        private Builder(@NonNull String identifier,
                        @NonNull LatLng coordinate,
                        @NonNull DataValue magnitude,
                        @NonNull Date issueTime) {
            this.identifier = Preconditions.checkNotNull(identifier, "identifier cannot be null");
            this.coordinate = Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
            this.magnitude = Preconditions.checkNotNull(magnitude, "magnitude cannot be null");
            this.issueTime = Preconditions.checkNotNull(issueTime, "issueTime cannot be null");
        }

        public final Builder depth(DataValue depth) {
            this.depth = depth;
            return this;
        }

        /**
         * Each call returns a new Earthquake; changing depth between calls yields quakes that
         * differ only in depth and therefore compare unequal.
         */
        public final Earthquake build() {
            return new Earthquake(this);
        }
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final Earthquake earthquake = (Earthquake) o;
        return Objects.equals(coordinate, earthquake.coordinate) &&
                Objects.equals(depth, earthquake.depth) &&
                Objects.equals(magnitude, earthquake.magnitude) &&
                Objects.equals(identifier, earthquake.identifier) &&
                Objects.equals(issueTime, earthquake.issueTime);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(coordinate, depth, magnitude, identifier, issueTime);
    }
}
