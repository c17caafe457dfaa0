package com.bradanor.velocityweather.Core.Requests;

import android.support.annotation.NonNull;

import com.bradanor.velocityweather.Core.SDKConfiguration;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.util.Locale;

public final class MapProductRequest extends DataProductRequest {

    /**
     * Produces a MapProductRequest
     *
     * @param code product code
     * @param zoom zoom value
     * @param x coordinate x
     * @param y coordinate y
     */
    public MapProductRequest(@NonNull String code, int zoom, int x, int y) {
        // The path is code/zoom/x/y.png, and no query parameters are sent. For example, code
        // "abc", zoom 5, x 8, y 12 gives abc/5/8/12.png. Locale.US keeps the digits ASCII.
        super(
            SDKConfiguration.getMapsHostController(),
            String.format(Locale.US, "%s/%d/%d/%d.png", code, zoom, x, y),
        null);

        Preconditions.checkNotNull(code, "code cannot be null");
    }
}
