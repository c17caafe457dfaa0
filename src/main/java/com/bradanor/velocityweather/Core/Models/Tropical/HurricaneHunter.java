/*
 * Models one aircraft's flight track as a list of points and derives two values from that list at
 * construction: a latitude/longitude box around every point and a rotation angle from the first
 * two points. The aircraft id and point list are fixed. Mission name, number, basin, issue time
 * and source are public fields set after construction. Equality and hashing use the id, the points
 * and the three mission strings.
 */
package com.bradanor.velocityweather.Core.Models.Tropical;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Size;

import com.bradanor.velocityweather.Core.Models.APIModel;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.Date;
import java.util.List;
import java.util.Objects;

public final class HurricaneHunter extends APIModel {
    public HurricaneHunter(@NonNull String aircraftId,
                           @NonNull @Size(min = 1) List<HurricaneHunterPoint> points){
        this.aircraftId = aircraftId;
        this.points = points;

        // Each extreme starts at or near the opposite limit so the first point replaces it; the
        // loop relies on the list holding at least one point.
        double minLat = 90.0d;
        double maxLat = -90.0d;
        double minLon = 179.99d;
        double maxLon = -180.0d;

        for (HurricaneHunterPoint point:this.points) {
            minLat = Math.min(minLat, point.coordinate.latitude);
            minLon = Math.min(minLon, point.coordinate.longitude);

            maxLat = Math.max(maxLat, point.coordinate.latitude);
            maxLon = Math.max(maxLon, point.coordinate.longitude);
        }

        bounds = new LatLngBounds(new LatLng(minLat, minLon),new LatLng(maxLat, maxLon));

        double angle = 0.0d;

        // With a single point the angle stays 0. dlat and dlon run from the second point to the
        // first. Example: first (10, 21) and second (10, 20) give dlat 0, dlon 1, factor 180,
        // angle 90. First (9, 20) and second (10, 20) give dlat -1, factor -180, atan 0, angle
        // -180.
        if (this.points.size() >= 2){
            final double dlat = (double) this.points.get(0).coordinate.latitude - this.points.get(1).coordinate.latitude;
            final double dlon = (double) this.points.get(0).coordinate.longitude - this.points.get(1).coordinate.longitude;
            final int factor = (dlat == 0.0d) ? ((dlon > 0) ? 180 : 0) : ((dlat < 0) ? -180 : 0);

            angle = factor + ((dlat != 0) ? ((180.0 / Math.PI) * Math.atan(dlon / dlat)) : (-90.0d));
        }

        airplaneRotationAngle = angle;
    }

    /**
     * Membership uses HurricaneHunterPoint.equals, so only coordinate, time, type, temperature and
     * altitude have to match.
     */
    public boolean containsPoint(@NonNull HurricaneHunterPoint point){
        return points.contains(point);
    }

    @NonNull
    public final String aircraftId;
    @NonNull
    @Size(min = 1)
    public final List<HurricaneHunterPoint> points;
    @Nullable
    public String missionName;
    @Nullable
    public String missionNumber;
    @Nullable
    public String basin;
    @Nullable
    public Date issueTime;
    @Nullable
    public String source;

    @NonNull
    public final LatLngBounds bounds;
    public final double airplaneRotationAngle;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        // issueTime and source are not compared, and bounds and airplaneRotationAngle follow from
        // points.
        HurricaneHunter hhObj = (HurricaneHunter) o;
        return (Objects.equals(aircraftId, hhObj.aircraftId) &&
                Objects.equals(points, hhObj.points) &&
                Objects.equals(missionName, hhObj.missionName) &&
                Objects.equals(missionNumber, hhObj.missionNumber) &&
                Objects.equals(basin, hhObj.basin)
        );
    }

    @Override
    public int hashCode() {
        return Objects.hash(aircraftId, points, basin, missionName, missionNumber);
    }
}
