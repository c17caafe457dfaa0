/*
 * Each frame is one WMSProductRequest run through executeSync, and the bytes it returns are the
 * frame. The request is built from the product code and config, the rect's north-east and
 * south-west corners, its pixel size and the instance's time.
 */
package com.bradanor.velocityweather.Map.Layers.TileProductLayer;

import com.bradanor.velocityweather.Core.Models.ProductInstance;
import com.bradanor.velocityweather.Core.Requests.WMSProductRequest;
import com.bradanor.velocityweather.Map.Animation.WMSDataSource;
import com.bradanor.velocityweather.Utilities.MapHelper;

/**
 * Fetches the WMS frames of one tile product for its animation. The key is the forecast issued time
 * of the instances, if any.
 */
public class TileProductWMSLoader implements WMSDataSource {

    private final String productCode;
    private final String productConfig;

    public TileProductWMSLoader(String productCode, String productConfig) {
        this.productCode = productCode;
        this.productConfig = productConfig;
    }

    @Override
    public byte[] requestWMSFrame(MapHelper.WMSMapRect mapRect, ProductInstance instance, String key) {
        // The key is passed as the last request argument exactly as received, null included.
        return new WMSProductRequest(productCode, productConfig, mapRect.ne, mapRect.sw,
                mapRect.imageWidth, mapRect.imageHeight, instance.time, key).executeSync();
    }
}
