/*
 * Loads a point query for a tiled map product at a coordinate. The product code and config are
 * fixed when the object is built. The two public time fields are read at the moment of each
 * request, so callers set them before calling getPointQuery. The single result is wrapped in a
 * one-element list, and any error is reported as no data.
 */
package com.bradanor.velocityweather.Map.PointQuery;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bradanor.velocityweather.Core.APICallback;
import com.bradanor.velocityweather.Core.Models.PointQuery.PointQuery;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;

import java.util.Arrays;
import java.util.List;

public class TileProductPointQuery implements PointQueryContract.Loader
{
    private String productCode;
    private String productConfig;

    /**
     * An empty or null timestamp is passed through unchanged when no forecast issue time is set.
     */
    public String timestamp;
    /**
     * Example: when this is empty, the request gets (timestamp, null); when it is set, the request
     * gets (forecastIssuedTime, timestamp).
     */
    public String forecastIssuedTime;

    public TileProductPointQuery(@NonNull String productCode, @NonNull String productConfig)
    {
        Preconditions.checkNotNull(productCode, "productCode cannot be null");
        Preconditions.checkNotNull(productConfig, "productConfig cannot be null");

        this.productCode = productCode;
        this.productConfig = productConfig;
    }

    @Override
    public void getPointQuery(@NonNull LatLng coordinate, @NonNull final PointQueryContract.Callback callback)
    {
        // With a forecast issue time, it is sent first and the timestamp becomes the valid time
        VelocityWeatherAPI.pointQuery().getPointQuery(this.productCode, this.productConfig, !TextUtils.isEmpty(forecastIssuedTime) ? forecastIssuedTime : timestamp, !TextUtils.isEmpty(forecastIssuedTime) ? timestamp : null, coordinate).executeAsync(new APICallback<PointQuery>() {
            @Override
            public final void onResponse(@NonNull PointQuery result)
            {
                // The API returns one result, and it is wrapped in a list so it fits the shared
                // callback.
                List<PointQuery> pointQueries = Arrays.asList(result);
                callback.onPointQueriesLoaded(pointQueries);
            }

            @Override
            public final void onError(@NonNull Error error)
            {
                callback.onDataNotAvailable();
            }
        });
    }
}
