/*
 * Declares what the Nexrad layer needs from a loader: the radar list, an asynchronous
 * station-state lookup answered through NexradStateCallback, and cancellation of that lookup.
 */
package com.bradanor.velocityweather.Map.Layers.Nexrad;

import android.support.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.RadarArray;

public interface NexradLayerContract {

  interface Loader {

    @NonNull RadarArray getNexradRadars();

    @SuppressWarnings("unused")
    void getNexradStationState(String radarId,
                               String radarTileProductId,
                               String radarTileProductVariantId,
                               NexradStateCallback loadedListener);

    void cancel();

  }

  interface NexradStateCallback {

    void onNexradStateLoaded(NexradLayerContract.NexradState state);

  }

  enum NexradState {
    /**
     * NexradLoader reports only UNAVAILABLE or SELECTED; DEFAULT is used by the layer's own icon
     * rendering.
     */
    UNAVAILABLE, SELECTED, DEFAULT;
  }
  
}
