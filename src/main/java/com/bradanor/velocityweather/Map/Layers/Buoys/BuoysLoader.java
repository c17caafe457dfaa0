/*
 * Loads buoys with an asynchronous observation API call and reports the outcome to the given
 * callback through a UIThreadAPICallback.
 */
package com.bradanor.velocityweather.Map.Layers.Buoys;

import android.support.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Observation.BuoyArray;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;

public class BuoysLoader implements BuoysLayerContract.Loader {

  @Override
  public void getBuoys(@NonNull final BuoysLayerContract.LoadBuoysCallback callback) {
    VelocityWeatherAPI.observation()
            .getBuoys()
            .executeAsync(new UIThreadAPICallback<BuoyArray>() {
              @Override
              public void onResponse(@NonNull BuoyArray result) {
                // The BuoyArray is passed as the buoy list itself.
                callback.onBuoysLoaded(result);
              }

              @Override
              public void onError(@NonNull Error error) {
                // The error details are dropped; the callback only learns that no data is
                // available.
                callback.onDataNotAvailable();
              }
            });

  }
}
