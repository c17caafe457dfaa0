/*
 * Fetches lightning strikes for a map region and time window, one request at a time. Each call to
 * getLightningStrikes cancels the request held from the previous call, starts a new asynchronous
 * request through the weather API, and forwards the result to the caller's callback. The result is
 * delivered through a UI-thread callback, either as the strike list or as onDataNotAvailable on
 * error.
 */
package com.bradanor.velocityweather.Map.Layers.LightningStrikes;

import android.support.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Observation.LightningStrikeArray;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.Date;

public class LightningStrikesLoader implements LightningStrikesContract.Loader
{
    /**
     * Holds the latest request so that the next load or cancel() can cancel it.
     */
    private TextProductRequest<LightningStrikeArray> request;

    @Override
    public void getLightningStrikes(@NonNull VisibleRegion region, @NonNull Date from, @NonNull Date to, @NonNull final LightningStrikesContract.LoadLightningStrikesCallback callback)
    {
        // A new camera position replaces the request that may still be running for the old one.
        cancel();
        request = VelocityWeatherAPI.observation().getLightningStrikes(region.farLeft, region.nearRight, from, to);
        request.executeAsync(new UIThreadAPICallback<LightningStrikeArray>()
        {
            @Override
            public void onResponse(@NonNull LightningStrikeArray response)
            {
                callback.onLightningStrikesLoaded(response);
            }

            @Override
            public void onError(@NonNull Error error)
            {
                callback.onDataNotAvailable();
            }
        });
    }

    @Override
    public void cancel()
    {
        // request is null until the first load, so cancel() before any load does nothing.
        if (request != null)
        {
            request.cancel();
        }
    }

}
