/*
 * Implements the Loader by issuing an observation request for earthquakes over the given minutes
 * and forwarding the result to the callback, with errors reported as data not available.
 */
package com.bradanor.velocityweather.Map.Layers.Earthquakes;

import android.support.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Observation.EarthquakeArray;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;

public class EarthquakesLoader implements EarthquakesLayerContract.Loader {
  /**
   * Holds only the latest request; cancel acts on it and does nothing before the first call.
   */
  private TextProductRequest<EarthquakeArray> request;

  @Override
  public void getEarthquakes(final int minutesAgo, @NonNull final EarthquakesLayerContract.LoadEarthquakesCallback callback) {
    request = VelocityWeatherAPI.observation().getEarthquakes(minutesAgo);
    request.executeAsync(new UIThreadAPICallback() {
      @Override
      public final void onResponse(@NonNull final Object data) {
        // The response is cast to EarthquakeArray and handed over as the earthquake list.
        final EarthquakeArray earthquakes = (EarthquakeArray) data;
        callback.onEarthquakesLoaded(earthquakes);
      }

      @Override
      public final void onError(@NonNull final Error error) {
        callback.onDataNotAvailable();
      }
    });
  }

  @Override
  public void cancel(){
    if (request != null) {
      request.cancel();
    }
  }
}
