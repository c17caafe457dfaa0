/*
 * Fetches one national future product frame in two steps. It first asks for the first code without
 * a key. If that returns null, it asks for the second code with the key.
 */
package com.bradanor.velocityweather.Map.Layers.NationalFutureProduct;

import com.bradanor.velocityweather.Core.Models.ProductInstance;
import com.bradanor.velocityweather.Core.Requests.WMSProductRequest;
import com.bradanor.velocityweather.Map.Animation.WMSDataSource;
import com.bradanor.velocityweather.Utilities.MapHelper;

/**
 * Fetches the WMS frames of the national future product: an instance of the observed product is
 * drawn from the first code; an instance only the forecast product has, from the second code with
 * the forecast issued time.
 */
public class NationalFutureProductWMSLoader implements WMSDataSource {

    private final String firstCode;
    private final String secondCode;
    private final String productConfig;

    public NationalFutureProductWMSLoader(String firstCode, String secondCode, String productConfig) {
        this.firstCode = firstCode;
        this.secondCode = secondCode;
        this.productConfig = productConfig;
    }

    @Override
    public byte[] requestWMSFrame(MapHelper.WMSMapRect mapRect, ProductInstance instance, String key) {
        // This first request is sent without the key.
        byte[] image = new WMSProductRequest(firstCode, productConfig, mapRect.ne, mapRect.sw,
                mapRect.imageWidth, mapRect.imageHeight, instance.time).executeSync();
        // Null means there is no image under the first code, so the frame is asked for under the
        // second code, with the key added. If both return null, so does this method.
        if (image == null) {
            image = new WMSProductRequest(secondCode, productConfig, mapRect.ne, mapRect.sw,
                    mapRect.imageWidth, mapRect.imageHeight, instance.time, key).executeSync();
        }
        return image;
    }
}
