/*
 * Declares asynchronous loading of shear markers: a Loader fetches them and reports through the
 * callback either the loaded array or that no data is available.
 */
package com.bradanor.velocityweather.Map.Layers.ShearMarkers;

import android.support.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.ShearMarkerArray;

public interface ShearLayerContract {
  interface Loader {
    void getShearMarkers(@NonNull LoadShearMarkersCallback callback);
  }
  interface LoadShearMarkersCallback {
    void onShearsLoaded(@NonNull ShearMarkerArray shearMarkers);
    void onDataNotAvailable();
  }
}
