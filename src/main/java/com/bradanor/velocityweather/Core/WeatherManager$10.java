/*
 * Merges a batch of text-product responses into one hurricane-hunter list: each string goes
 * through WeatherManager.parseHurricaneHunters, its items are appended in response order, and the
 * whole list goes to the handler in one callback.
 */
package com.bradanor.velocityweather.Core;

import java.util.ArrayList;
import java.util.List;

final class WeatherManager$10 implements RequestTextProduct$OnBatchRequestTextProductHandler {
    final WeatherManager$RequestHurricaneHuntersHandler handler;
    final WeatherManager manager;

    WeatherManager$10(WeatherManager weatherManager, WeatherManager$RequestHurricaneHuntersHandler requestHurricaneHuntersHandler) {
        this.manager = weatherManager;
        this.handler = requestHurricaneHuntersHandler;
    }

    @Override
    public final void onResponse(List<String> responses, Throwable error) {
        // An error or a missing batch discards everything and forwards only the error, which may
        // itself be null.
        if (responses == null || error != null) {
            this.handler.onResponse(null, error);
            return;
        }
        // The response count only sets the starting capacity; each response may add any number of
        // items, including none.
        List hurricaneHunters = new ArrayList(responses.size());
        for (String response : responses) {
            hurricaneHunters.addAll(WeatherManager.parseHurricaneHunters(response));
        }
        this.handler.onResponse(hurricaneHunters, null);
    }
}
