/*
 * Builds a WMS 1.3.0 GetMap image request for a product and config, with its bounding box in
 * EPSG:3857 coordinates and the output size given in pixels.
 */
package com.bradanor.velocityweather.Core.Requests;

import android.graphics.PointF;
import android.support.annotation.NonNull;

import com.bradanor.velocityweather.Core.APIParameters;
import com.bradanor.velocityweather.Core.SDKConfiguration;
import com.bradanor.velocityweather.Utilities.TextUtils;

import java.util.HashMap;
import java.util.Locale;

public final class WMSProductRequest extends DataProductRequest {
    public final String code;
    public final String config;
    public final String forecastTime;

    /**
     * Delegates with no forecast time, so layers falls back to timestamp.
     */
    public WMSProductRequest(String code, String config, PointF topRightCoordinate,
                             PointF bottomLeftCoordinate, int width, int height, String timestamp) {
        this(code, config, topRightCoordinate, bottomLeftCoordinate, width, height, timestamp, null);
    }

    public WMSProductRequest(
        @NonNull String code,
        @NonNull String config,
        @NonNull PointF topRightCoordinate,
        @NonNull PointF bottomLeftCoordinate,
        int width,
        int height,
        String timestamp,
        String forecastTime
    ) {
        // The anonymous HashMap subclass fills nine entries in its initializer, which matches the
        // capacity of 9; the parameters it reads from the constructor are effectively final.
        super(SDKConfiguration.getAPIHostController(), String.format(Locale.US, "wms/%s/%s", code, config), new APIParameters(new HashMap<String, String>(9) {{
            put("version", "1.3.0");
            put("service", "WMS");
            put("request", "GetMap");
            put("crs", "EPSG:3857");
            // The box order is bottom-left x and y, then top-right x and y, rounded to whole
            // numbers, so (-1000.4, 2000.6) and (3000.2, 4000.7) give "-1000,2001,3000,4001".
            put("bbox", String.format(Locale.US, "%.0f,%.0f,%.0f,%.0f", bottomLeftCoordinate.x, bottomLeftCoordinate.y, topRightCoordinate.x, topRightCoordinate.y));
            put("width", String.valueOf(width));
            put("height", String.valueOf(height));
            // layers uses forecastTime when it is non-empty and timestamp otherwise, while time
            // always carries timestamp.
            put("layers", !TextUtils.isEmpty(forecastTime) ? forecastTime : timestamp);
            put("time", timestamp);
        }}));

        this.code = code;
        this.config = config;
        this.forecastTime = forecastTime;
    }
}
