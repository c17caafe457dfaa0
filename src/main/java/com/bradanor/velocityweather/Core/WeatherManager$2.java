/*
 * Collects lightning strikes from a batch of JSON text responses by parsing each one and passing
 * it to WeatherManager.parseLightningStrikes, then hands the merged list to the handler with a
 * null error.
 */
package com.bradanor.velocityweather.Core;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

final class WeatherManager$2 implements RequestTextProduct$OnBatchRequestTextProductHandler {
    final WeatherManager$RequestLightningStrikesHandler handler;
    final WeatherManager manager;

    WeatherManager$2(WeatherManager weatherManager, WeatherManager$RequestLightningStrikesHandler requestLightningStrikesHandler) {
        this.manager = weatherManager;
        this.handler = requestLightningStrikesHandler;
    }

    @Override
    public final void onResponse(List<String> responses, Throwable error) {
        if (responses == null || error != null) {
            this.handler.onResponse(null, error);
            return;
        }
        List tmpStrikes = new ArrayList(responses.size());
        for (String response : responses) {
            // Unlike the other batch adapters, a bad response is printed and skipped, not fatal to
            // the batch; for example, with three responses and the second malformed, the strikes
            // of the first and third are delivered and no error is reported.
            try {
                tmpStrikes.addAll(WeatherManager.parseLightningStrikes(new JSONObject(response)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        this.handler.onResponse(tmpStrikes, null);
    }
}
