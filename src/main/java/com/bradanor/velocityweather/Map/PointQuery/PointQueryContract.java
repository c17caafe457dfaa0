/*
 * Contract between point-query loaders and their callers: a loader fetches data for a coordinate
 * and answers through a Callback.
 */
package com.bradanor.velocityweather.Map.PointQuery;

import android.support.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.PointQuery.PointQuery;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public interface PointQueryContract
{
    interface Loader
    {
        void getPointQuery(@NonNull LatLng coordinate, @NonNull PointQueryContract.Callback callback);
    }

    /**
     * WeatherMapPointQuery counts one answer per loader, so each request must end in exactly one
     * of these two calls.
     */
    interface Callback
    {
        void onPointQueriesLoaded(@NonNull List<PointQuery> pointQueries);
        void onDataNotAvailable();
    }

}
