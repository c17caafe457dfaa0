/*
 * Defines the two sides of buoy loading: a Loader takes a LoadBuoysCallback and reports either the
 * loaded buoys or that no data is available.
 */
package com.bradanor.velocityweather.Map.Layers.Buoys;

import android.support.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Observation.Buoy;

import java.util.List;

/**
 * Loader and callback interfaces for the buoys layer.
 */
public interface BuoysLayerContract {

  interface LoadBuoysCallback {
    void onBuoysLoaded(@NonNull List<Buoy> buoys);
    void onDataNotAvailable();
  }

  interface Loader {
    void getBuoys(@NonNull LoadBuoysCallback callback);
  }
}
