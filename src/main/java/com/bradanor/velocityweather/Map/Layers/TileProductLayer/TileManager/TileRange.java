/*
 * An immutable value type whose equals and hashCode cover all five fields, so two ranges built
 * from the same bounds and zoom compare equal and hash alike.
 */
package com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileManager;

/**
 * The tiles of one zoom level that cover the viewport, both ends included.
 */
final class TileRange {
    final int minX;
    final int minY;
    final int maxX;
    final int maxY;
    final int zoom;

    TileRange(int minX, int minY, int maxX, int maxY, int zoom) {
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
        this.zoom = zoom;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TileRange)) return false;
        TileRange r = (TileRange) o;
        return minX == r.minX && minY == r.minY && maxX == r.maxX && maxY == r.maxY && zoom == r.zoom;
    }

    @Override
    public int hashCode() {
        // Folds the fields in base 31, so (0, 0, 1, 1, 2) gives ((1 * 31 + 1) * 31) + 2 = 994.
        // Overflow wraps, which is harmless for a hash.
        return (((minX * 31 + minY) * 31 + maxX) * 31 + maxY) * 31 + zoom;
    }
}
