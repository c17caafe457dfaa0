package com.bradanor.velocityweather.Utilities.TMS;

import android.support.v4.util.LruCache;

import com.bradanor.velocityweather.Core.Models.ProductInstance;

/**
 * Class for storing/retrieving TMS map tiles (aka google maps imagery). Will cache the images
 * in memory, so a layer time that is requested again is loaded from memory.
 */
public final class InMemoryTMSCache implements TMSCache {

    // -------------------------------------------------------------
    // Constants/Variables
    // -------------------------------------------------------------

    private final LruCache<String, byte[]> cache = new LruCache<>(25 * 5);

    /**
     * Underscores keep keys distinct, e.g. x=1,y=23 and x=12,y=3; the cache holds at most 125
     * tiles, counted per entry.
     */
    private static String buildKey(ProductInstance productInstance, int x, int y, int zoom) {
        return productInstance.time + "_" + x + "_" + y + "_" + zoom;
    }

    @Override
    public final synchronized byte[] get(ProductInstance productInstance, int x, int y, int zoom) {
        String key = buildKey(productInstance, x, y, zoom);
        return this.cache.get(key);
    }

    @Override
    public final synchronized void put(ProductInstance productInstance, int x, int y, int zoom, byte[] tile) {
        String key = buildKey(productInstance, x, y, zoom);
        // An existing tile is kept and a second put for the same key is ignored.
        if (this.cache.get(key) == null) {
            this.cache.put(key, tile);
        }
    }

    @Override
    public final synchronized void flush() {
        this.cache.evictAll();
    }
}
