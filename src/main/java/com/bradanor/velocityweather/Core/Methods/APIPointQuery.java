/*
 * Wraps the five point-query arguments into a PointDataRequest; nothing is checked or converted
 * here.
 */
package com.bradanor.velocityweather.Core.Methods;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bradanor.velocityweather.Core.Requests.PointDataRequest;
import com.google.android.gms.maps.model.LatLng;

/**
 * Point queries of tile products.
 */
public class APIPointQuery extends APIBase
{
    public PointDataRequest getPointQuery(final @NonNull String productCode, final @NonNull String config, final @NonNull String timestamp, final @Nullable String validTime, final @NonNull LatLng coordinate)
    {
        // validTime may be null; the other arguments are passed through unchecked.
        return new PointDataRequest(productCode, config, timestamp, validTime, coordinate);
    }
}
