/*
 * Merges a batch of text-product responses into one TropicalCone list by running
 * WeatherManager.parseTropicalCones on each string in order; the handler type is the one
 * WeatherManager$6$1 implements to pair cones with histories.
 */
package com.bradanor.velocityweather.Core;

import java.util.ArrayList;
import java.util.List;

final class WeatherManager$8 implements RequestTextProduct$OnBatchRequestTextProductHandler {
    final WeatherManager$RequestTropicalConesHandler handler;
    final WeatherManager manager;

    WeatherManager$8(WeatherManager weatherManager, WeatherManager$RequestTropicalConesHandler requestTropicalConesHandler) {
        this.manager = weatherManager;
        this.handler = requestTropicalConesHandler;
    }

    @Override
    public final void onResponse(List<String> responses, Throwable error) {
        // A missing batch or an error gives the handler a null list with that error.
        if (responses == null || error != null) {
            this.handler.onResponse(null, error);
            return;
        }
        List tropicalCones = new ArrayList(responses.size());
        for (String response : responses) {
            tropicalCones.addAll(WeatherManager.parseTropicalCones(response));
        }
        this.handler.onResponse(tropicalCones, null);
    }
}
