/*
 * Holds mutable per-tile state. clear takes an entry back to IDLE with no overlay and loaded
 * false, but it leaves parentKey and childCount as they were.
 */
package com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileManager;

import com.google.android.gms.maps.model.GroundOverlay;

/**
 * One tile of the display cache: its state, its overlay once added, whether it has been shown, and
 * the loaded ancestor that stays up until its children are shown.
 */
final class TileEntry {
    TileState state = TileState.IDLE;
    GroundOverlay overlay;
    boolean loaded;
    TileKey parentKey;
    int childCount;

    /**
     * Takes the tile's overlay off the map.
     */
    void clear() {
        if (overlay != null) {
            overlay.remove();
            overlay = null;
        }
        loaded = false;
        state = TileState.IDLE;
    }
}
