package com.bradanor.velocityweather.Core.Requests;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bradanor.velocityweather.Core.APIParameters;
import com.bradanor.velocityweather.Core.SDKConfiguration;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.util.Locale;

/**
 * Builds a TMS tile URL for a product code, config and time, with an optional forecast time.
 */
public final class TileProductRequest extends DataProductRequest {
    public final String code;
    public final String config;
    public final String forecastTime;

    /**
     * Produces a TileProductRequest
     *
     * @param code product code
     * @param config product config
     * @param zoom zoom value
     * @param x coordinate x
     * @param y coordinate y
     * @param time  timestamp of the product
     */
    public TileProductRequest(String code, String config, int zoom, int x, int y, @NonNull String time) {
        this(code, config, zoom, x, y, time, null);
    }

    /**
     * Produces a TileProductRequest
     *
     * @param code product code
     * @param config product config
     * @param zoom zoom value
     * @param x coordinate x
     * @param y coordinate y
     * @param time  timestamp of the product
     * @param forecastTime forecast time
     */
    public TileProductRequest(@NonNull String code, @NonNull String config, int zoom, int x, int y, @NonNull String time, @Nullable String forecastTime) {
        // When forecastTime is given, it takes time's place in the path and time moves to
        // valid_time. For example, C, K, time T, forecast F, zoom 3, x 2, y 5 gives
        // tms/1.0.0/C+K+F/3/2/5.png with valid_time=T. Without a forecast it gives
        // tms/1.0.0/C+K+T/3/2/5.png and no parameters.
        super(
            SDKConfiguration.getAPIHostController(),
            String.format(Locale.US, "tms/1.0.0/%s+%s+%s/%d/%d/%d.png", code, config, forecastTime != null && !forecastTime.isEmpty() ? forecastTime : time, zoom, x, y),
            forecastTime != null && !forecastTime.isEmpty() ? new APIParameters("valid_time", time) : new APIParameters());

        Preconditions.checkNotNull(code, "code cannot be null");
        Preconditions.checkNotNull(config, "config cannot be null");
        Preconditions.checkNotNull(time, "timestamp cannot be null");

        this.code = code;
        this.config = config;
        this.forecastTime = forecastTime;
    }
}
