/*
 * Geometry helpers over Google Maps coordinate types: converting a coordinate to spherical
 * Mercator metres, measuring ground distance through the platform Location class, and testing two
 * bounds for overlap. WMSMapRect pairs a bounds with its two projected corners and an image size,
 * and computes the corners once when it is built.
 */
package com.bradanor.velocityweather.Utilities;

import android.graphics.PointF;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Map geometry helpers: distances, bounds tests and the Web Mercator (EPSG:3857) rectangle a WMS
 * frame is requested for.
 */
public final class MapHelper {

    /**
     * Equatorial radius in metres; longitude 180 maps to x = π × 6378137 ≈ 20037508 m.
     */
    private static final double EARTH_RADIUS = 6378137.0;
    /**
     * Latitude at which the projected y equals that same 20037508 m, so the clamped world is
     * square; 90 would make the tangent infinite.
     */
    private static final double MAX_LATITUDE = 85.05112877980659;

    private MapHelper() { }

    /**
     * A WMS frame: its geographic frame, its corners in EPSG:3857 metres and its image size.
     */
    public static final class WMSMapRect {
        public final LatLngBounds frame;
        public final PointF ne;
        public final PointF sw;
        public final int imageWidth;
        public final int imageHeight;

        public WMSMapRect(LatLngBounds frame, int imageWidth, int imageHeight) {
            this.frame = frame;
            // The frame must be non-null, as both corners are read from it here.
            this.ne = toMercator(frame.northeast);
            this.sw = toMercator(frame.southwest);
            this.imageWidth = imageWidth;
            this.imageHeight = imageHeight;
        }
    }

    /**
     * EPSG:3857 metres of a coordinate.
     */
    public static PointF toMercator(LatLng coordinate) {
        double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, coordinate.latitude));
        double x = Math.toRadians(coordinate.longitude) * EARTH_RADIUS;
        double y = Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2)) * EARTH_RADIUS;
        return new PointF((float) x, (float) y);
    }

    /**
     * Distance in metres between two coordinates.
     */
    public static float distanceBetween(LatLng from, LatLng to) {
        float[] results = new float[1];
        Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, results);
        return results[0];
    }

    /**
     * Whether two bounds share any area (longitudes taken without wrapping).
     */
    public static boolean intersects(LatLngBounds a, LatLngBounds b) {
        if (a == null || b == null) return false;
        // Touching edges count as overlap: latitude spans 0–10 and 10–20 give true because every
        // comparison is inclusive.
        return a.southwest.latitude <= b.northeast.latitude && b.southwest.latitude <= a.northeast.latitude
                && a.southwest.longitude <= b.northeast.longitude && b.southwest.longitude <= a.northeast.longitude;
    }
}
