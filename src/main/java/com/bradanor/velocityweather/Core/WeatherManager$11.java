/*
 * Merges a batch of text-product responses into one storm-vector list by running
 * WeatherManager.parseStormVectors on each string in order, then hands the combined list to the
 * handler in a single callback.
 */
package com.bradanor.velocityweather.Core;

import java.util.ArrayList;
import java.util.List;

final class WeatherManager$11 implements RequestTextProduct$OnBatchRequestTextProductHandler {
    final WeatherManager$RequestStormVectorsHandler handler;
    final WeatherManager manager;

    WeatherManager$11(WeatherManager weatherManager, WeatherManager$RequestStormVectorsHandler requestStormVectorsHandler) {
        this.manager = weatherManager;
        this.handler = requestStormVectorsHandler;
    }

    @Override
    public final void onResponse(List<String> responses, Throwable error) {
        // A failed or missing batch forwards the error alone, so the handler gets no partial list.
        if (responses == null || error != null) {
            this.handler.onResponse(null, error);
            return;
        }
        List stormVectors = new ArrayList(responses.size());
        for (String response : responses) {
            stormVectors.addAll(WeatherManager.parseStormVectors(response));
        }
        this.handler.onResponse(stormVectors, null);
    }
}
