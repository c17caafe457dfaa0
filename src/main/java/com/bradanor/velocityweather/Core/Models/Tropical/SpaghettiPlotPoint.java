/*
 * Holds one required coordinate and time on a model track, with value equality on both.
 */
package com.bradanor.velocityweather.Core.Models.Tropical;

import android.support.annotation.NonNull;

import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;

import java.util.Date;

public final class SpaghettiPlotPoint {
    public SpaghettiPlotPoint(@NonNull LatLng coordinate, @NonNull Date time) {
        this.coordinate = Preconditions.checkNotNull(coordinate, "coordiante cannot be null");
        this.time = Preconditions.checkNotNull(time, "time cannot be null");
    }

    @NonNull
    public final LatLng coordinate;
    @NonNull
    public final Date time;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SpaghettiPlotPoint ptObj = (SpaghettiPlotPoint) o;
        // Two points are equal only when both coordinate and time match; Date equality compares
        // milliseconds.
        if (!coordinate.equals(ptObj.coordinate)) return false;
        return time.equals(ptObj.time);
    }

    @Override
    public int hashCode() {
        // Combines the same two fields as equals, as 31 * coordinateHash + timeHash, so equal
        // points always hash alike.
        int result = coordinate.hashCode();
        result = 31 * result + time.hashCode();
        return result;
    }
}
