/*
 * Supplies tile bytes to a TileManager for one product and configuration at a chosen time. The
 * timestamp and forecast issued time are set from outside after an instance loads and are sent
 * with every tile request; both are null until then.
 */
package com.bradanor.velocityweather.Map.Layers.TileProductLayer;

import android.support.annotation.Nullable;

import com.bradanor.velocityweather.Core.Requests.TileProductRequest;
import com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileManager.TileManagerDataSource;

public class TileProductLoader implements TileManagerDataSource {

    protected String productCode;
    protected String productConfig;
    private String timestamp;
    private String forecastIssuedTime;

    public TileProductLoader(String productCode, String productConfig) {
        this.productCode = productCode;
        this.productConfig = productConfig;
    }

    @Nullable
    @Override
    public byte[] fetchTileData(int x, int y, int level) {
        // The request runs synchronously, so the calling thread waits for the tile bytes.
        TileProductRequest request = new TileProductRequest(
                productCode, productConfig, level, x, y, timestamp, forecastIssuedTime);
        return request.executeSync();
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setForecastIssuedTime(String forecastIssuedTime) {
        this.forecastIssuedTime = forecastIssuedTime;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getForecastIssuedTime() {
        return forecastIssuedTime;
    }
}
