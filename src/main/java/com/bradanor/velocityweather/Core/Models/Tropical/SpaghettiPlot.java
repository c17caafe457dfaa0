/*
 * Groups several model tracks, each a list of timed coordinates, into one plot and computes at
 * construction a map box covering every point of every model. The model list is fixed. Type, issue
 * time and name are set afterwards and take no part in equality.
 */
package com.bradanor.velocityweather.Core.Models.Tropical;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Size;

import com.bradanor.velocityweather.Core.Models.APIModel;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.Date;
import java.util.List;

public final class SpaghettiPlot extends APIModel {
    public SpaghettiPlot(@NonNull @Size(min = 1) List<SpaghettiPlotModel> models){
        this.models = Preconditions.checkNotNullOrEmpty(models, "hosts cannot be null or empty");

        // LatLngBounds.Builder.build throws IllegalStateException when nothing was included, so at
        // least one model must carry at least one point.
        final LatLngBounds.Builder builder = LatLngBounds.builder();

        for (SpaghettiPlotModel model : this.models) {
            for (SpaghettiPlotPoint point : model.points) {
                builder.include(point.coordinate);
            }
        }

        bounds = builder.build();
    }

    @NonNull
    @Size(min = 1)
    public final List<SpaghettiPlotModel> models;
    @NonNull
    public final LatLngBounds bounds;
    @Nullable
    public String type;
    @Nullable
    public Date issueTime;
    @Nullable
    public String name;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SpaghettiPlot hosts1 = (SpaghettiPlot) o;

        return bounds.equals(hosts1.bounds) && models.equals(hosts1.models);
    }

    @Override
    public int hashCode() {
        int result = bounds.hashCode();
        result = 31 * result + models.hashCode();
        return result;
    }
}
