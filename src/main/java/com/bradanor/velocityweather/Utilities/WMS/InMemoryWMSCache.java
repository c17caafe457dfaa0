/*
 * Caches image bytes for one map rectangle at a time, keyed by product time and the rectangle's
 * corners. Both get and put drop every entry and adopt the rectangle when its corners differ from
 * the last one seen, and flush also forgets that rectangle; the synchronized methods share the map
 * and lastRect.
 */
package com.bradanor.velocityweather.Utilities.WMS;

import com.bradanor.velocityweather.Core.Models.ProductInstance;
import com.bradanor.velocityweather.Utilities.MapHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Class for storing/retrieving WMS images for google maps. It will cache the images in
 * memory; the cache is cleared whenever a different map rect is requested.
 */
public final class InMemoryWMSCache implements WMSCache {

    // -------------------------------------------------------------
    // Constants/Variables
    // -------------------------------------------------------------

    private final Map<String, byte[]> cache = new HashMap<>();
    private MapHelper.WMSMapRect lastRect;

    private static String buildKey(ProductInstance productInstance, MapHelper.WMSMapRect rect) {
        return productInstance.time + rect.ne + rect.sw;
    }

    @Override
    public final synchronized byte[] get(ProductInstance productInstance, MapHelper.WMSMapRect rect) {
        if (productInstance != null && rect != null) {
            String key = buildKey(productInstance, rect);

            // Corners are compared with equals, so a new rectangle object with the same corners
            // keeps the cached images.
            if (lastRect == null || !rect.ne.equals(lastRect.ne) || !rect.sw.equals(lastRect.sw)) {
                cache.clear();
                lastRect = rect;
            }

            return cache.get(key);
        }

        return null;
    }

    @Override
    public final synchronized void put(ProductInstance productInstance, MapHelper.WMSMapRect rect, byte[] image) {
        if (productInstance != null && rect != null) {
            String key = buildKey(productInstance, rect);

            if (lastRect == null || !rect.ne.equals(lastRect.ne) || !rect.sw.equals(lastRect.sw)) {
                cache.clear();
                lastRect = rect;
            }

            // The first image stored for a key is kept; later puts for it are ignored.
            if (cache.get(key) == null) {
                cache.put(key, image);
            }
        }
    }

    @Override
    public final synchronized void flush() {
        // With no last rectangle, the next get or put clears again and adopts its own rectangle.
        this.lastRect = null;
        this.cache.clear();
    }
}
