/*
 * Requests ship observations from the weather API asynchronously. A response goes to onShipsLoaded
 * and any error goes to onDataNotAvailable. The request is not stored, so nothing here can cancel
 * it.
 */
package com.bradanor.velocityweather.Map.Layers.Ships;

import android.support.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Observation.ShipArray;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;

public class ShipsLoader implements ShipsLayerContract.Loader {
  @Override
  public void getShips(@NonNull final ShipsLayerContract.LoadShipsCallback callback) {
    VelocityWeatherAPI.observation().getShips().executeAsync(new UIThreadAPICallback<ShipArray>() {
      @Override
      public void onResponse(@NonNull ShipArray response) {
        // ShipArray is passed where a List of Ship is expected, so it serves directly as the
        // loaded list.
        callback.onShipsLoaded(response);
      }

      @Override
      public void onError(@NonNull Error error) {
        callback.onDataNotAvailable();
      }
    });
  }
}
