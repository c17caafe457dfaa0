/*
 * Holds a named storm's past track: a required name and a list of cyclone points, with an optional
 * issue time set later. TropicalCyclone takes the name and points from it. Equality and hashing
 * use only the name and the points, so issueTime does not matter.
 */
package com.bradanor.velocityweather.Core.Models.Tropical;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Size;

import com.bradanor.velocityweather.Core.Models.APIModel;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.util.Date;
import java.util.List;
import java.util.Objects;

public final class TropicalHistory extends APIModel {
    public TropicalHistory(@NonNull String name, @NonNull @Size(min = 1) List<TropicalCyclonePoint> points){
        this.name = Preconditions.checkNotNull(name, "name cannot be null");
        this.tropicalPoints = Preconditions.checkNotNullOrEmpty(points, "hosts cannot be null or empty");
    }

    @NonNull
    public final String name;
    @NonNull
    @Size(min = 1)
    public final List<TropicalCyclonePoint> tropicalPoints;
    @Nullable
    public Date issueTime;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TropicalHistory tcObj = (TropicalHistory) o;
        // The name comparison here is case-sensitive, unlike the case-insensitive lookup in
        // TropicalHistoryArray and the name match in TropicalCyclone.
        return Objects.equals(name, tcObj.name) && Objects.equals(tropicalPoints, tcObj.tropicalPoints);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, tropicalPoints);
    }
}
