/*
 * Holds one lightning strike in final fields: a required coordinate plus an optional intensity and
 * date. It is built through a nested builder whose setters chain and whose build() passes it to
 * the private constructor. equals and hashCode cover all three fields.
 */
package com.bradanor.velocityweather.Core.Models.Observation;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.APIModel;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;

import java.util.Date;
import java.util.Objects;

public final class LightningStrike extends APIModel {

    @NonNull
    public final LatLng coordinate;

    /**
     * 0 when the builder's intensity setter is never called, so an unset intensity and a reading
     * of 0 look the same.
     */
    public final int intensity;

    @Nullable
    public final Date date;

    private LightningStrike(final Builder builder) {
        this.coordinate = builder.coordinate;
        this.intensity = builder.intensity;
        this.date = builder.date;
    }

    public static Builder builder(@NonNull LatLng coordinate) {
        return new Builder(coordinate);
    }

    public static final class Builder {

        private final LatLng coordinate;
        private int intensity;
        private Date date;

        /**
         * The coordinate is the only value checked; intensity and date are accepted as given,
         * including a null date.
         */
        private Builder(@NonNull LatLng coordinate) {
            this.coordinate = Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
        }

        public final Builder intensity(final int intensity) {
            this.intensity = intensity;
            return this;
        }

        public final Builder date(final Date date) {
            this.date = date;
            return this;
        }

        public final LightningStrike build() {
            return new LightningStrike(this);
        }
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final LightningStrike lightningStrike = (LightningStrike) o;
        // Objects.equals boxes intensity, so it compares the int values; two strikes at the same
        // place with null dates and equal intensity are equal.
        return Objects.equals(coordinate, lightningStrike.coordinate) &&
                Objects.equals(intensity, lightningStrike.intensity) &&
                Objects.equals(date, lightningStrike.date);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(coordinate, intensity, date);
    }
}
