/*
 * Declares how ship data is loaded asynchronously: a Loader requests ships and reports through the
 * callback either the list or that no data is available.
 */
package com.bradanor.velocityweather.Map.Layers.Ships;

import android.support.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Observation.Ship;

import java.util.List;

public interface ShipsLayerContract {
  interface Loader {
    void getShips(@NonNull LoadShipsCallback callback);
  }
  interface LoadShipsCallback {
    void onShipsLoaded(@NonNull List<Ship> ships);
    void onDataNotAvailable();
  }
}
