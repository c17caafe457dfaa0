package com.bradanor.velocityweather.Map.Layers.HurricaneHunters;

import android.support.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Tropical.HurricaneHunterArray;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;

/**
 * Loads US hurricane hunters through the Velocity API and passes the result to a
 * LoadHurricaneHuntersCallback.
 */
public class HurricaneHuntersLoader implements HurricaneHuntersContract.Loader
{
    // Member fields

    private TextProductRequest<HurricaneHunterArray> request;


    // Constructor

    public HurricaneHuntersLoader(int maxAge)
    {
        // The request is built once here; every getHurricaneHunters call executes this same
        // request.
        request = VelocityWeatherAPI.tropical().getUSHurricaneHunters(maxAge);
    }


    /**
     * Get a list of hurricane hunters from the Velocity API.
     *
     * @param callback the callback of the loading response
     */
    @Override
    public void getHurricaneHunters(@NonNull final HurricaneHuntersContract.LoadHurricaneHuntersCallback callback)
    {
        request.executeAsync(new UIThreadAPICallback<HurricaneHunterArray>()
        {
            @Override
            public void onError(@NonNull Error error)
            {
                // Errors are reported as no data available
                callback.onDataNotAvailable();
            }

            @Override
            public void onResponse(@NonNull HurricaneHunterArray response)
            {
                // The HurricaneHunterArray is passed where a list of hunters is expected.
                callback.onHurricaneHuntersLoaded(response);
            }
        });
    }

    /**
     * Cancel any outstanding async requests.
     */
    @Override
    public void cancel()
    {
        // Cancels the single request created in the constructor.
        if( request != null ) {
            request.cancel();
        }
    }

}
