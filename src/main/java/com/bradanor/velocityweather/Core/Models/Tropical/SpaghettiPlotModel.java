/*
 * Describes one model's track in a spaghetti plot: a name, a colour int and a list of points, all
 * fixed at construction. getCode builds a text key from the name and the point list's hash.
 * Equality and hashing use all three fields.
 */
package com.bradanor.velocityweather.Core.Models.Tropical;

import android.support.annotation.NonNull;
import android.support.annotation.Size;

import com.bradanor.velocityweather.Utilities.Preconditions;

import java.util.List;

public final class SpaghettiPlotModel {
    public SpaghettiPlotModel(@NonNull String name,
                               int color,
                               @NonNull @Size(min = 1) List<SpaghettiPlotPoint> points){
        this.name = Preconditions.checkNotNull(name, "name cannot be null");
        this.color = color;
        this.points = Preconditions.checkNotNullOrEmpty(points, "hosts cannot be null or empty");
    }

    @NonNull
    public final String name;
    @NonNull
    @Size(min = 1)
    public final List<SpaghettiPlotPoint> points;
    public final int color;

    /**
     * The key is the name, a space and points.hashCode(), so two models with the same name and
     * equal point lists give the same code whatever their colour.
     */
    @NonNull
    public String getCode(){
        return String.format("%s %s", name, points.hashCode());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SpaghettiPlotModel hostEntry = (SpaghettiPlotModel) o;

        if (color != hostEntry.color) return false;
        if (name != null ? !name.equals(hostEntry.name) : hostEntry.name != null) return false;
        return points != null ? points.equals(hostEntry.points) : hostEntry.points == null;
    }

    @Override
    public int hashCode() {
        int result = (name != null ? name.hashCode() : 0);
        result = 31 * result + color;
        result = 31 * result + (points != null ? points.hashCode() : 0);
        return result;
    }
}
