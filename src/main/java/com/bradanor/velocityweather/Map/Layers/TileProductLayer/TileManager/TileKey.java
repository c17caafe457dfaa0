package com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileManager;

import android.support.annotation.NonNull;

import java.util.Locale;

/**
 * This class represents tile data, and is meant to be used as a hash key.
 */

final class TileKey implements Comparable {
    // ------------------------------------------------------------------------
    // CONSTRUCTORS

    /**
     * Creates a new tile key for a specific tile, referenced using its tile
     * position and scale.
     *
     * @param z The tile set scale of the tile.
     * @param x The tile's X-position, in tile units.
     * @param y The tile's Y-position, in tile units.
     */
    public TileKey(int z, int x, int y) {
        // All fields are final, so a key's hash and ordering never change once it is stored in a
        // map or set.
        this.z = z;
        this.x = x;
        this.y = y;
        this.zoom = z;
        this.tileX = x;
        this.tileY = y;
    }

    // ------------------------------------------------------------------------
    // OBJECT OVERRIDES

    /**
     * Compares two tile keys for equality.
     *
     * @param other The other tile key to compare.
     *
     * @return true when the keys are equal (z,x,y are all equal); false when
     * not, or when [other] is not a key.
     */
    @Override
    public final boolean equals(Object other) {
        // Make sure we're comparing against another key.
        if (!(other instanceof TileKey)) {
            return false;
        }

        // Compare the values
        TileKey key = (TileKey)other;
        return ((z == key.z) && (x == key.x) && (y == key.y));
    }

    /**
     * Creates a hash code that is intended for use with this key.
     *
     * @return A hash code for this tile key.
     */
    @Override
    public final int hashCode() {
        // Equal keys always give equal hashes. Keys whose coordinates are only permuted collide,
        // for example (1,2,3) and (3,2,1) both give 0.
        return (z ^ x ^ y);
    }

    /**
     * Returns a string that represents this tile key, for debugging.
     *
     * @return A string that represents this tile key.
     */
    @Override
    public final String toString() {
        return String.format(Locale.US, "( %1$d, %2$d, %3$d )", z, x, y);
    }

    // ------------------------------------------------------------------------
    // COMPARABLE MEMBERS

    @Override
    public final int compareTo(@NonNull Object obj) {
        // The order is by z first, then x, then y. Passing anything other than a TileKey throws
        // ClassCastException at the cast.
        TileKey key = (TileKey)obj;
        if (this.z == key.z) {
            if (this.x == key.x) {
                return this.y - key.y;
            }
            else {
                return this.x - key.x;
            }
        }
        else {
            return this.z - key.z;
        }
    }

    // ------------------------------------------------------------------------
    // PUBLIC CONSTANTS

    /**
     * These represent basic values for the tile key, which is composed of the
     * X-position, Y-position, and tile set scale [resolution].
     */
    public final int z, x, y;

    /**
     * The same values under the names the display cache and tile manager read.
     */
    public final int zoom, tileX, tileY;

}
