/*
 * Returns the encoded image bytes of one WMS frame for a map rectangle and product instance. The
 * call blocks, so it runs off the main thread.
 */
package com.bradanor.velocityweather.Map.Animation;

import com.bradanor.velocityweather.Core.Models.ProductInstance;
import com.bradanor.velocityweather.Utilities.MapHelper;

/**
 * Fetches one WMS frame image; called off the main thread.
 */
public interface WMSDataSource {
    byte[] requestWMSFrame(MapHelper.WMSMapRect mapRect, ProductInstance instance, String key);
}
