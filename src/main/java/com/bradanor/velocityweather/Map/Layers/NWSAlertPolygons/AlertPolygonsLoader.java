/*
 * Requests the polygon alert product from VelocityWeatherAPI and answers through a
 * UIThreadAPICallback. A response goes to onAlertPolygonsLoaded and any error to
 * onDataNotAvailable. The request object is kept so that cancel can stop it.
 */
package com.bradanor.velocityweather.Map.Layers.NWSAlertPolygons;

import android.support.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.NWS.AlertPolygonArray;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;

/**
 * Loads NWSAlertPolygon information from the Velocity Web API
 */

public class AlertPolygonsLoader implements AlertPolygonsContract.Loader
{

    /**
     * Replaced on every getAlertPolygons call, so cancel reaches only the latest request.
     */
    public TextProductRequest<AlertPolygonArray> mLoadingTask;

    public AlertPolygonsLoader()
    {
    }


    @Override
    public void getAlertPolygons(@NonNull final AlertPolygonsContract
            .LoadAlertPolygonsCallback
            callback)
    {
        mLoadingTask = VelocityWeatherAPI.nwsAlerts().getPolyAlerts();

        mLoadingTask
                .executeAsync(new UIThreadAPICallback<AlertPolygonArray>()
                {
                    @Override
                    public final void onResponse(@NonNull AlertPolygonArray
                                                         polys)
                    {
                        callback.onAlertPolygonsLoaded(polys);
                    }

                    @Override
                    public final void onError(@NonNull Error error)
                    {
                        callback.onDataNotAvailable();
                    }
                });
    }

    @Override
    public void cancel()
    {
        // Null until the first load starts, so calling cancel earlier does nothing.
        if (mLoadingTask != null)
        {
            mLoadingTask.cancel();
        }
    }
}
