/*
 * Converts between latitude/longitude and fractional tile coordinates in spherical Mercator, with
 * row 0 at the southern edge because y grows northward. Both directions clamp zoom to 0..21 and
 * read a precomputed table of tile widths per zoom. The forward path projects to Mercator units
 * and shifts by HALF_CIRC so coordinates start at zero, then divides by the tile width; the
 * reverse path undoes those steps in the opposite order.
 */
package com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileManager;

final class GlobalMercator {

    /**
     * Tile width in projected units per zoom: the full extent (twice HALF_CIRC) halved at each
     * level. Zoom 0 is one tile wide, and zoom 1 gives 20037508.34 per tile.
     */
    private static final double[] resolutions = new double[22];

    static {
        for (int z = 0; z <= 21; ++z)
            resolutions[z] = 40075016.68557849 / Math.pow(2, z);
    }

    public static class LatLon {

        public final double lat;
        public final double lon;

        public LatLon(double lat, double lon) {
            this.lat = lat;
            this.lon = lon;
        }

        @Override
        public String toString() {
            return String.format("( %1$.6f, %2$.6f )", lat, lon);
        }
    }

    public static class Point {

        public final double x;
        public final double y;

        public Point(double x, double y) {
            this.x = x;
            this.y = y;
        }

        @Override
        public String toString() {
            return String.format("( %1$.6f, %2$.6f )", x, y);
        }
    }

    public static LatLon tileToLatLon(double tileX, double tileY, int zoom) {
        if (zoom < 0)
            zoom = 0;
        else if (zoom > 21)
            zoom = 21;

        double res = resolutions[zoom];
        double HALF_CIRC = 20037508.342789244;
        Point point = new Point(tileX * res - HALF_CIRC, tileY * res - HALF_CIRC);
        double x = point.x;
        double y = point.y;

        // Inverse Mercator: lat = 2·atan(e^y) − π/2 with y in radians, so y = 0 gives atan(1) =
        // π/4 and latitude 0.
        double lat = y / 20037508.342789244 * 180;
        lat = 180.0 / Math.PI * (2 * Math.atan( Math.exp( lat * Math.PI / 180.0)) - Math.PI / 2);
        double lon = x / 20037508.342789244 * 180;

        return new LatLon(lat, lon);
    }

    public static Point latLonToTile(double lat, double lon, int zoom) {
        if (zoom < 0)
            zoom = 0;
        else if (zoom > 21)
            zoom = 21;

        double x = lon * 20037508.342789244 / 180.0;
        // Forward Mercator ln(tan(45° + lat/2)) in degrees; latitude 0 gives ln(tan 45°) = 0.
        double y = Math.log(Math.tan((90.0 + lat) * Math.PI / 360.0)) / (Math.PI / 180.0);
        y = y * 20037508.342789244 / 180.0;
        Point point = new Point(x, y);

        x = point.x;
        y = point.y;
        double res = resolutions[zoom];
        double HALF_CIRC = 20037508.342789244;
        // Example: lat 0, lon 0 at zoom 1 gives ((0+HALF_CIRC)/HALF_CIRC, same) = (1, 1), the
        // corner shared by all four tiles.
        return new Point((x + HALF_CIRC) / res, (y + HALF_CIRC) / res);
    }
}
