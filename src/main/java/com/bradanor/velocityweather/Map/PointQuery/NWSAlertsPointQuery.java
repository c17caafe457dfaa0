/*
 * Loads weather alerts of one product at a map coordinate for the point-query flow. getPointQuery
 * starts an asynchronous API request. On success each alert is wrapped as a point query and the
 * whole list goes to the callback. On error the callback is told that no data is available.
 */
package com.bradanor.velocityweather.Map.PointQuery;

import android.support.annotation.NonNull;

import com.bradanor.velocityweather.Core.APICallback;
import com.bradanor.velocityweather.Core.Models.NWS.Alert;
import com.bradanor.velocityweather.Core.Models.NWS.AlertArray;
import com.bradanor.velocityweather.Core.Models.PointQuery.AlertPointQuery;
import com.bradanor.velocityweather.Core.Models.PointQuery.PointQuery;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class NWSAlertsPointQuery implements PointQueryContract.Loader
{
    /**
     * Sent with every request to choose which alerts are fetched.
     */
    private String productCode;

    public NWSAlertsPointQuery(@NonNull String productCode)
    {
        Preconditions.checkNotNull(productCode, "productCode cannot be null");

        this.productCode = productCode;
    }
    @Override
    public void getPointQuery(@NonNull LatLng coordinate, @NonNull final PointQueryContract.Callback callback)
    {
        VelocityWeatherAPI.nwsAlerts().getAlerts(this.productCode, coordinate).executeAsync(new APICallback<AlertArray>() {
            @Override
            public final void onResponse(@NonNull AlertArray alerts)
            {
                // An empty alert array still ends in onPointQueriesLoaded with an empty list, not
                // in onDataNotAvailable.
                List<PointQuery> pointQueries = new ArrayList<>();

                for(Alert alert : alerts)
                {
                    AlertPointQuery query = new AlertPointQuery(alert);
                    pointQueries.add(query);
                }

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
