/*
 * Joins a storm's history and cone under one name and works out, once in the constructor, the
 * smallest latitude/longitude box that holds every point of both. getBounds turns that box into a
 * LatLngBounds for the map.
 */
package com.bradanor.velocityweather.Core;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class TropicalHurricane
{
    private Location southwest;
    private Location northeast;

    public final TropicalCone cone;
    public final TropicalHistory history;
    public final String name;

    public TropicalHurricane(String name, TropicalHistory history, TropicalCone cone)
    {
        this.name = name;
        this.history = history;
        this.cone = cone;

        // The corners start inverted, with southwest at the largest possible values and northeast
        // at the smallest, so the first point replaces all four. Points added to the history or
        // cone after construction are not included.
        southwest = new Location("sw");
        southwest.setLatitude(90D);
        southwest.setLongitude(180D);

        northeast = new Location("ne");
        northeast.setLatitude(-90D);
        northeast.setLongitude(-180D);

        // Both history and cone must be non-null; copying into a new list leaves their own lists
        // untouched.
        List<TropicalPoint> points = new ArrayList<TropicalPoint>(history.getPoints());
        points.addAll(cone.getPoints());

        // For example, points at (10, -60) and (20, -80) give southwest (10, -80) and northeast
        // (20, -60).
        for (TropicalPoint point : points)
        {
            southwest.setLatitude(Math.min(southwest.getLatitude(), point.coordinate.latitude));
            southwest.setLongitude(Math.min(southwest.getLongitude(), point.coordinate.longitude));
            northeast.setLatitude(Math.max(northeast.getLatitude(), point.coordinate.latitude));
            northeast.setLongitude(Math.max(northeast.getLongitude(), point.coordinate.longitude));
        }
    }

    public LatLngBounds getBounds()
    {
        LatLng sw = new LatLng(southwest.getLatitude(), southwest.getLongitude());
        LatLng ne = new LatLng(northeast.getLatitude(), northeast.getLongitude());

        return new LatLngBounds(sw, ne);
    }
}
