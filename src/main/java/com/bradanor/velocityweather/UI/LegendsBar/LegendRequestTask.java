/*
 * Executor job that fetches one legend through the weather API for a product code and config,
 * stores a successful result in the owning model's cache under the precomputed key, and hands
 * either the legend or the failure to the callback. Both outcomes are posted through a main-looper
 * Handler, so the callback runs on the main thread whichever thread the API calls back on.
 */
package com.bradanor.velocityweather.UI.LegendsBar;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.bradanor.velocityweather.Core.APICallback;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.Legend;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Utilities.Preconditions;

final class LegendRequestTask implements Runnable {

    private final LegendsBarModel model;
    private final String productCode;
    private final String productConfig;
    private final String cacheKey;
    private final LegendsBarContract.LegendLoaderCallback callback;

    @Override
    public final void run() {

        VelocityWeatherAPI.miscellaneous().requestLegend(productCode, productConfig, new APICallback<Legend>() {
            @Override
            public void onResponse(@NonNull Legend legend) {
                Preconditions.checkNotNull(cacheKey, "key cannot be null");
                Preconditions.checkNotNull(legend, "legend cannot be null");

                //Put loaded legend to cache
                model.legendCache.put(cacheKey, legend);
                LegendsBarModel.postLegendLoaded(legend, callback);
            }

            @Override
            public void onError(@NonNull Error error) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(() -> callback.onDataNotAvailable());
            }
        });
    }

    LegendRequestTask(LegendsBarModel model, String productCode, String productConfig, String cacheKey, LegendsBarContract.LegendLoaderCallback callback) {
        this.model = model;
        this.productCode = productCode;
        this.productConfig = productConfig;
        this.cacheKey = cacheKey;
        this.callback = callback;
    }
}
