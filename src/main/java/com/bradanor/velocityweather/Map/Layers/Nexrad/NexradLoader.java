/*
 * Implements the loader by reading the radar list from the weather API and judging a station's
 * freshness from a product instance of its radar-specific product. One request is held in a field;
 * each new lookup cancels the previous one first, and the result reaches the caller's callback as
 * UNAVAILABLE or SELECTED.
 */
package com.bradanor.velocityweather.Map.Layers.Nexrad;

import android.support.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.RadarArray;
import com.bradanor.velocityweather.Core.Models.ProductInstance;
import com.bradanor.velocityweather.Core.Models.ProductInstanceArray;
import com.bradanor.velocityweather.Core.Requests.ProductInstancesRequest;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Utilities.CollectionUtils;
import com.bradanor.velocityweather.Utilities.Duration;

import java.util.Date;

public class NexradLoader implements NexradLayerContract.Loader {

  private ProductInstancesRequest request;

  @Override
  @NonNull
  public RadarArray getNexradRadars() {
    return VelocityWeatherAPI.miscellaneous().getNexradRadars();
  }

  @Override
  public void getNexradStationState(String radarId,
                                    String radarTileProductId,
                                    String radarTileProductVariantId,
                                    NexradLayerContract.NexradStateCallback loadedListener) {
    // Cancelling before the field is overwritten keeps the previous request reachable by cancel();
    // without it that request would be lost and could not be stopped.
    cancel();

    // Radar and tile product are joined with a hyphen, so radar KTLX with product X gives
    // "KTLX-X".
    String radarProductId = String.format("%s-%s", radarId, radarTileProductId);
    ProductInstanceCallback l = new ProductInstanceCallback() {
      @Override
      public void onInstanceLoaded(ProductInstance instance) {
        // The comparison is strict, so a diff of exactly 600000 ms still yields SELECTED.
        long diff = Duration.between(new Date(), instance.date);
        // Data older than ten minutes marks the station as unavailable
        if (diff > 600000L) {
          loadedListener.onNexradStateLoaded(NexradLayerContract.NexradState.UNAVAILABLE);
        }
        else {
          loadedListener.onNexradStateLoaded(NexradLayerContract.NexradState.SELECTED);
        }
      }

      @Override
      public void onDataNotAvailable() {
        loadedListener.onNexradStateLoaded(NexradLayerContract.NexradState.UNAVAILABLE);
      }
    };

    // A count of 1 asks for a single instance, which is the one judged below.
    request = new ProductInstancesRequest(radarProductId,
                                          radarTileProductVariantId,
                                          1);

    request.executeAsync(new UIThreadAPICallback() {
      @Override
      public void onResponse(@NonNull Object response) {
        // The response is cast to ProductInstanceArray and its first element is judged; an error
        // response instead maps to UNAVAILABLE through onDataNotAvailable.
        ProductInstance latestTime = CollectionUtils.getFirst((ProductInstanceArray) response);
        l.onInstanceLoaded(latestTime);
      }

      @Override
      public void onError(@NonNull Error error) {
        l.onDataNotAvailable();
      }
    });
  }

  @Override
  public void cancel() {
    // The null check lets cancel run with no request pending, and clearing the field makes a
    // repeated call do nothing.
    if (request != null) {
      request.cancel();
      request = null;
    }
  }

  /**
   * Used to broadcast the results of a {@link ProductInstance} request.
   */
  public interface ProductInstanceCallback {

    /**
     * Method invoked upon success of {@link ProductInstance} loading.
     *
     * @param instance
     *         the product instance
     */
    void onInstanceLoaded(ProductInstance instance);

    /**
     * Method invoked upon failure of {@link ProductInstance} loading.
     */
    void onDataNotAvailable();

  }

}
