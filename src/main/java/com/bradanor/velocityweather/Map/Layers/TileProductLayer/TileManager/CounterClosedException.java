/*
 * Checked signal that a reservation counter has already closed its database and refuses new
 * holders.
 */
package com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileManager;

final class CounterClosedException extends Exception {
    private static final long serialVersionUID = 1L;

    public CounterClosedException() {
    }
}
