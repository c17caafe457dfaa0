/*
 * Collects spaghetti plots from a batch of text-product responses, parsing each string with
 * WeatherManager.parseSpaghettiPlots and handing the concatenated list, in response order, to the
 * handler with a null error.
 */
package com.bradanor.velocityweather.Core;

import java.util.ArrayList;
import java.util.List;

final class WeatherManager$9 implements RequestTextProduct$OnBatchRequestTextProductHandler {
    final WeatherManager$RequestSpaghettiPlotsHandler handler;
    final WeatherManager manager;

    WeatherManager$9(WeatherManager weatherManager, WeatherManager$RequestSpaghettiPlotsHandler requestSpaghettiPlotsHandler) {
        this.manager = weatherManager;
        this.handler = requestSpaghettiPlotsHandler;
    }

    @Override
    public final void onResponse(List<String> responses, Throwable error) {
        // Any error or missing batch skips parsing entirely and forwards a null list with the
        // error.
        if (responses == null || error != null) {
            this.handler.onResponse(null, error);
            return;
        }
        List plots = new ArrayList(responses.size());
        for (String response : responses) {
            plots.addAll(WeatherManager.parseSpaghettiPlots(response));
        }
        this.handler.onResponse(plots, null);
    }
}
