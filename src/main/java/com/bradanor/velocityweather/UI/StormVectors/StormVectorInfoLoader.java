/*
 * Asynchronously fetches the places inside a storm vector's fan polygon and hands them to a
 * callback, keeping only the newest request live. The request field holds the request in flight.
 * Each response compares its own request against that field, so a response is dropped if a later
 * requestCities call replaced the request or cancel cleared it.
 */
package com.bradanor.velocityweather.UI.StormVectors;

import android.support.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.Placemark;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.PlacemarkArray;
import com.bradanor.velocityweather.Core.Models.StormVectors.StormVector;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Utilities.CollectionUtils;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.util.List;

public class StormVectorInfoLoader
{
    /**
     * Receives the loaded places; nothing is called when the request fails.
     */
    interface LoadCitiesCallback
    {

        void onCitiesLoaded(@NonNull List<Placemark> entities);

    }

    private TextProductRequest<PlacemarkArray> request;

    /**
     * Get the Vector's cities through the Velocity API
     *
     * @param stormVector The Vector to get the cities for
     * @param callback    Triggered once the cities are loaded
     */
    public void requestCities(@NonNull StormVector stormVector, @NonNull LoadCitiesCallback callback)
    {
        // A vector without a fan or fan points is skipped silently, before the callback null
        // check, so no callback ever follows.
        if (stormVector.fan == null || CollectionUtils.isEmpty(stormVector.fan.polygonPoints))
        {
            return;
        }

        Preconditions.checkNotNull(callback, "LoadCitiesCallback cannot be null");

        final TextProductRequest<PlacemarkArray> thisRequest = VelocityWeatherAPI.geocode().getCities(stormVector.fan.polygonPoints);
        // The new request is stored before it runs, so any earlier request's response fails the
        // identity check below.
        request = thisRequest;
        thisRequest.executeAsync(new UIThreadAPICallback<PlacemarkArray>()
        {
            @Override
            public void onResponse(@NonNull PlacemarkArray placemarkArray)
            {
                if (request != thisRequest)
                {
                    return;
                }
                callback.onCitiesLoaded(placemarkArray);
                // Clearing the field after delivery makes a later cancel do nothing for a finished
                // request.
                request = null;
            }

            @Override
            public void onError(@NonNull Error throwable)
            {
                // Errors are ignored
            }

        });
    }

    /**
     * Cancel the async request for information
     */
    public void cancel()
    {
        if (this.request == null)
        {
            return;
        }

        // Clearing the field as well means a response already on its way fails the identity check
        // and is dropped.
        this.request.cancel();
        this.request = null;
    }
}
