/*
 * Adapts the weather API's tropical cyclone request to the loader contract. The request is built
 * once in the constructor, and each getTropicalCyclones call runs it and forwards the result to
 * the contract callback.
 */
package com.bradanor.velocityweather.Map.Layers.TropicalCyclones;

import android.support.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Tropical.TropicalCycloneArray;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;

public class TropicalCyclonesLoader implements TropicalCyclonesContract.Loader {
    /**
     * Active product request
     */
    private TextProductRequest<TropicalCycloneArray> request;

    /**
     * Initializes a new instance of the {@link TropicalCyclonesLoader} class.
     */
    public TropicalCyclonesLoader(int maxAge) {
        request = VelocityWeatherAPI.tropical().getUSTropicalCyclones(maxAge);
    }

    @Override
    public void getTropicalCyclones(@NonNull final TropicalCyclonesContract.LoadTropicalCyclonesCallback callback) {
        // A response is passed straight through as the loaded list. Any error is reduced to
        // onDataNotAvailable, and the Error itself is not forwarded.
        this.request.executeAsync(new UIThreadAPICallback<TropicalCycloneArray>() {
            @Override
            public void onResponse(@NonNull TropicalCycloneArray data) {
                callback.onTropicalCyclonesLoaded(data);
            }

            @Override
            public void onError(@NonNull Error error) {
                callback.onDataNotAvailable();
            }
        });
    }

    @Override
    public void cancel() {
        // Skips the call when no request was assigned.
        if (this.request != null) {
            this.request.cancel();
        }
    }
}
