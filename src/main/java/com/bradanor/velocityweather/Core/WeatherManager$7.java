/*
 * Merges a batch of text-product responses into one list of TropicalHistory items by applying
 * WeatherManager.parseTropicalHistory to each string in response order, then delivers the list in
 * one callback.
 */
package com.bradanor.velocityweather.Core;

import java.util.ArrayList;
import java.util.List;

final class WeatherManager$7 implements RequestTextProduct$OnBatchRequestTextProductHandler {
    final WeatherManager$RequestTropicalHistoriesHandler handler;
    final WeatherManager manager;

    WeatherManager$7(WeatherManager weatherManager, WeatherManager$RequestTropicalHistoriesHandler requestTropicalHistoriesHandler) {
        this.manager = weatherManager;
        this.handler = requestTropicalHistoriesHandler;
    }

    @Override
    public final void onResponse(List<String> responses, Throwable error) {
        // A failed or missing batch yields a null list and the error, never a partial merge.
        if (responses == null || error != null) {
            this.handler.onResponse(null, error);
            return;
        }
        List tropicalHistories = new ArrayList(responses.size());
        for (String response : responses) {
            tropicalHistories.addAll(WeatherManager.parseTropicalHistory(response));
        }
        this.handler.onResponse(tropicalHistories, null);
    }
}
