/*
 * Interface for keeping frame image bytes keyed by product instance and MapHelper.WMSMapRect,
 * whose frame, projected corners and image size describe the request, with a flush of the store.
 */
package com.bradanor.velocityweather.Utilities.WMS;

import com.bradanor.velocityweather.Core.Models.ProductInstance;
import com.bradanor.velocityweather.Utilities.MapHelper;

/**
 * Store of WMS frame images by product instance and map rect.
 */
public interface WMSCache {
    byte[] get(ProductInstance productInstance, MapHelper.WMSMapRect rect);

    void put(ProductInstance productInstance, MapHelper.WMSMapRect rect, byte[] image);

    void flush();
}
