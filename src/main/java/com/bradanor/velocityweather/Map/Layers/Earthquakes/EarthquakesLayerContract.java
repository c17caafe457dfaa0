/*
 * Pairs a Loader, which fetches earthquakes from the last minutesAgo minutes and can be cancelled,
 * with a callback that receives either the list or a notice that no data is available.
 */
package com.bradanor.velocityweather.Map.Layers.Earthquakes;

import android.support.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Observation.Earthquake;

import java.util.List;

public interface EarthquakesLayerContract {
  interface LoadEarthquakesCallback {
    void onEarthquakesLoaded(@NonNull List<Earthquake> earthquakes);
    void onDataNotAvailable();
  }

  interface Loader {
    void getEarthquakes(final int minutesAgo, @NonNull final LoadEarthquakesCallback callback);
    void cancel();
  }
}
