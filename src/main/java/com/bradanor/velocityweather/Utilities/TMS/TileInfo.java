/*
 * Turns a geographic point, or a tile column and row, into one Web Mercator tile at a zoom level,
 * keeping its indices, corner coordinates and the screen pixel rectangle those corners cover under
 * the given projection. Corners come from the tile's index and the next one, so the rectangle
 * spans one tile.
 */
package com.bradanor.velocityweather.Utilities.TMS;

import android.graphics.Point;
import android.graphics.Rect;

import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;

public class TileInfo {

    public final int x;
    public final int y;
    public final int zoom;
    public final LatLng nw;
    public final LatLng se;
    public final Rect rect;

    public TileInfo(Projection projection, LatLng latLng, int zoom) {
        this.zoom = zoom;

        // Longitude 0 at zoom 2 gives (0 + 180) / 360 * 4 = 2.
        this.x = (int) Math.floor((latLng.longitude + 180) / 360 * (1 << zoom));
        // At latitude 0, tan 0 + 1 / cos 0 = 1 and its log is 0, so y = (1 - 0) / 2 * 4 = 2 at
        // zoom 2.
        this.y = (int) Math.floor(
                (1 - Math.log(Math.tan(Math.toRadians(latLng.latitude)) + 1 / Math.cos(Math.toRadians(latLng.latitude))) / Math.PI) / 2 * (1 << zoom)
        );

        this.nw = new LatLng(tile2lat(y, zoom), tile2lon(x, zoom));
        Point nw_pixel = projection.toScreenLocation(nw);

        // Rows grow southward, so the next row and column give the south-east corner.
        this.se = new LatLng(tile2lat(y + 1, zoom), tile2lon(x + 1, zoom));
        Point se_pixel = projection.toScreenLocation(se);

        this.rect = new Rect(nw_pixel.x, nw_pixel.y, se_pixel.x, se_pixel.y);
    }

    public TileInfo(Projection projection, int x, int y, int zoom) {
        this.zoom = zoom;
        this.x = x;
        this.y = y;

        this.nw = new LatLng(tile2lat(y, zoom), tile2lon(x, zoom));
        Point nw_pixel = projection.toScreenLocation(nw);

        this.se = new LatLng(tile2lat(y + 1, zoom), tile2lon(x + 1, zoom));
        Point se_pixel = projection.toScreenLocation(se);

        this.rect = new Rect(nw_pixel.x, nw_pixel.y, se_pixel.x, se_pixel.y);
    }

    // Longitude of the west edge of tile column x at zoom z
    private static double tile2lon(int x, int z) {
        return x / Math.pow(2.0, z) * 360.0 - 180;
    }

    // Latitude of the north edge of tile row y at zoom z (Web Mercator)
    private static double tile2lat(int y, int z) {
        double n = Math.PI - (2.0 * Math.PI * y) / Math.pow(2.0, z);
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }

    @Override
    public String toString() {
        return "[x = " + x + "] " +
               "[y = " + y + "] " +
               "[zoom = " + zoom + "]";
    }
}
