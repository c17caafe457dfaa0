/*
 * Builds a map-ready alert area. The constructor routes the alert's code, type, text, end time and
 * vertex list through Preconditions, then derives a bounding box from the vertices and looks up
 * display colors by alert code in Resources.alertColors. Bounds and colors are computed once at
 * construction; bounds is final, while the two color fields stay public and writable. Equality and
 * hashing cover code, type, text, validEnd and the vertex list, and leave out the derived bounds
 * and colors.
 */
package com.bradanor.velocityweather.Core.Models.NWS;

import android.support.annotation.NonNull;
import android.support.annotation.Size;

import com.bradanor.velocityweather.Core.Models.APIModel;
import com.bradanor.velocityweather.Core.Resources;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.Date;
import java.util.List;
import java.util.Objects;

public final class AlertPolygon extends APIModel {

    @NonNull
    public final String code;

    @NonNull
    public final String type;

    @NonNull
    public final String text;

    @NonNull
    public final Date validEnd;

    @NonNull
    public @Size(min = 3) final List<LatLng> points;

    @NonNull
    public final LatLngBounds bounds;

    public int strokeColor;

    public int fillColor;

    public AlertPolygon(@NonNull String code,
                        @NonNull String type,
                        @NonNull String text,
                        @NonNull @Size(min = 3) List<LatLng> points,
                        @NonNull Date validEnd) {
        this.code = Preconditions.checkNotNull(code, "code cannot be null");
        this.type = Preconditions.checkNotNull(type, "type cannot be null");
        this.text = Preconditions.checkNotNull(text, "text cannot be null");
        this.validEnd = Preconditions.checkNotNull(validEnd, "validEnd cannot be null");
        this.points = Preconditions.checkNotNullOrSize(points, 3, "points cannot be null or has size < 3");

        // Grows a box to enclose each vertex, giving the smallest LatLngBounds that contains the
        // polygon.
        final LatLngBounds.Builder builder = LatLngBounds.builder();
        for (final LatLng point: this.points) {
            builder.include(point);
        }
        this.bounds = builder.build();

        // Codes missing from the map leave strokeColor and fillColor at 0, which as an ARGB value
        // is fully transparent black.
        final Integer color = Resources.alertColors.get(code);
        if (color != null) {
            // For a stroke of 0xFFFF0000 the mask keeps 0x00FF0000 and the OR sets alpha to 0x80,
            // giving a fill of 0x80FF0000.
            this.strokeColor = color;
            // Fill uses the stroke color at half opacity.
            this.fillColor = ((strokeColor & 0xFFFFFF) | 0x80000000);
        }
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final AlertPolygon polygon = (AlertPolygon) o;
        return Objects.equals(code, polygon.code) &&
                Objects.equals(type, polygon.type) &&
                Objects.equals(text, polygon.text) &&
                Objects.equals(validEnd, polygon.validEnd) &&
                Objects.equals(points, polygon.points);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(code, type, text, validEnd, points);
    }
}
