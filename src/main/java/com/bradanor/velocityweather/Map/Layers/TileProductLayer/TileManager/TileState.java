/*
 * Entries start at IDLE, and TileEntry.clear sends any state back to IDLE.
 */
package com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileManager;

/**
 * Load state of one tile in the display cache: IDLE (to load), LOADING, DELAYED (load failed, retry
 * later), OVERLAY (overlay added, not yet shown) and ACTIVE (shown).
 */
enum TileState {
    IDLE,
    LOADING,
    DELAYED,
    OVERLAY,
    ACTIVE
}
