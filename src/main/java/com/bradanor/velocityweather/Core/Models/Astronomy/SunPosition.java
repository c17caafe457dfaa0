/*
 * Immutable value for where the sun stands, holding an elevation and an azimuth as DataValue
 * objects plus a daylight flag. Both DataValue fields pass through Preconditions.checkNotNull in
 * the constructor, and equals and hashCode use the same three fields.
 */
package com.bradanor.velocityweather.Core.Models.Astronomy;

import android.support.annotation.NonNull;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.APIModel;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.util.Objects;

/**
 * SunPosition.
 * Describes the position of the sun.
 */

public final class SunPosition extends APIModel {

    /**
     * The elevation.
     */
    @NonNull
    public final DataValue elevation;

    /**
     * The azimuth.
     */
    @NonNull
    public final DataValue azimuth;

    /**
     * The daylight.
     */
    public final boolean daylight;

    /**
     * Instantiates a new Sun position.
     *
     * @param elevation the elevation
     * @param azimuth   the azimuth
     * @param daylight  the daylight
     */
    public SunPosition(@NonNull DataValue elevation, @NonNull DataValue azimuth, boolean daylight) {
        super();
        // Each field takes the value that checkNotNull returns, so the check and the assignment
        // happen in one step, and the elevation check runs before the azimuth check.
        this.elevation = Preconditions.checkNotNull(elevation, "elevation cannot be null");
        this.azimuth = Preconditions.checkNotNull(azimuth, "azimuth cannot be null");
        // The daylight flag is a primitive, so it needs no null check.
        this.daylight = daylight;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SunPosition that = (SunPosition) o;
        // Objects.equals autoboxes the boolean daylight here. Comparing the same three fields that
        // hashCode uses keeps equal positions hashing alike.
        return Objects.equals(daylight, that.daylight) &&
                Objects.equals(elevation, that.elevation) &&
                Objects.equals(azimuth, that.azimuth);
    }

    @Override
    public final int hashCode() {
        // Hashes the same fields that equals compares, so instances that are equal also share a
        // hash.
        return Objects.hash(daylight, elevation, azimuth);
    }
}
