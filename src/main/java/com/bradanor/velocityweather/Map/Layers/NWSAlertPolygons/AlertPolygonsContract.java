/*
 * Pairs a loader that fetches alert polygons and can be cancelled with the callback it reports to:
 * either the loaded array or that no data is available.
 */
package com.bradanor.velocityweather.Map.Layers.NWSAlertPolygons;

import android.support.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.NWS.AlertPolygonArray;

public interface AlertPolygonsContract
{
    interface LoadAlertPolygonsCallback
    {

        void onAlertPolygonsLoaded(@NonNull AlertPolygonArray polygons);

        void onDataNotAvailable();
    }

    interface Loader
    {
        void getAlertPolygons(@NonNull LoadAlertPolygonsCallback callback);

        void cancel();

    }
}
