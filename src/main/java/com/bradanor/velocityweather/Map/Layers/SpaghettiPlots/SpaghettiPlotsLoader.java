/*
 * Loads US spaghetti plots from the tropical API for the layer. The request is built once in the
 * constructor with the given maxAge, and each getSpaghettiPlots call executes it. A response goes
 * to onSpaghettiPlotsLoaded, and any error becomes onDataNotAvailable. cancel stops that same
 * request.
 */
package com.bradanor.velocityweather.Map.Layers.SpaghettiPlots;

import android.support.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlotArray;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;

public class SpaghettiPlotsLoader implements SpaghettiPlotsContract.Loader
{
    private TextProductRequest<SpaghettiPlotArray> request;

    public SpaghettiPlotsLoader(int maxAge)
    {
        this.request = VelocityWeatherAPI.tropical().getUSSpaghettiPlots(maxAge);
    }

    @Override
    public void getSpaghettiPlots(@NonNull final SpaghettiPlotsContract.LoadSpaghettiPlotsCallback callback)
    {
        request.executeAsync(new UIThreadAPICallback()
        {
            @Override
            public final void onResponse(@NonNull Object response)
            {
                // The response is cast to SpaghettiPlotArray and handed on where a List of
                // SpaghettiPlot is expected.
                SpaghettiPlotArray spaghettiPlots = (SpaghettiPlotArray) response;
                callback.onSpaghettiPlotsLoaded(spaghettiPlots);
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
        // Guards against a request that was never created before it is cancelled.
        if(request != null)
        {
            request.cancel();
        }
    }
}
