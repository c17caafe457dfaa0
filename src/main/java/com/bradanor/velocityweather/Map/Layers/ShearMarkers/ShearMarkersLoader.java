/*
 * Fetches shear markers from the weather API asynchronously and passes the outcome to the given
 * callback. A response goes to onShearsLoaded and an error goes to onDataNotAvailable. The most
 * recent request is stored so that cancel can reach it.
 */
package com.bradanor.velocityweather.Map.Layers.ShearMarkers;

import android.support.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.ShearMarkerArray;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;

public class ShearMarkersLoader implements ShearLayerContract.Loader {
  private TextProductRequest<ShearMarkerArray> request;

  @Override
  public void getShearMarkers(@NonNull final ShearLayerContract.LoadShearMarkersCallback callback) {
    // Each call replaces the stored request, so cancel acts only on the latest one.
    request = VelocityWeatherAPI.shearMarkers().getShearMarkers();

    request.executeAsync(new UIThreadAPICallback<ShearMarkerArray>() {
      @Override
      public void onResponse(@NonNull ShearMarkerArray response) {
        callback.onShearsLoaded(response);
      }

      @Override
      public void onError(@NonNull Error error) {
        callback.onDataNotAvailable();
      }
    });
  }

  public void cancel() {
    // Calling cancel before any request has been made does nothing.
    if (request != null)
      request.cancel();
  }
}
