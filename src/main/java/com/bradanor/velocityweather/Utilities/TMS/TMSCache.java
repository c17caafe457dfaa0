/*
 * Interface for keeping tile image bytes keyed by product instance and tile x, y and zoom, with a
 * flush of the store.
 */
package com.bradanor.velocityweather.Utilities.TMS;

import com.bradanor.velocityweather.Core.Models.ProductInstance;

/**
 * Store of TMS tile images by product instance and tile position.
 */
public interface TMSCache {
    byte[] get(ProductInstance productInstance, int x, int y, int zoom);

    void put(ProductInstance productInstance, int x, int y, int zoom, byte[] tile);

    void flush();
}
