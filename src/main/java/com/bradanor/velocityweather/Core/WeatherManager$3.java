/*
 * Reads a lightning strike count from one JSON text response at lightning.data.count and passes it
 * to the handler; -1 is reported whenever no count could be read.
 */
package com.bradanor.velocityweather.Core;

import org.json.JSONException;
import org.json.JSONObject;

final class WeatherManager$3 implements RequestTextProduct$OnRequestTextProductHandler {
    final WeatherManager$RequestLightningStrikesCountHandler handler;
    final WeatherManager manager;

    WeatherManager$3(WeatherManager weatherManager, WeatherManager$RequestLightningStrikesCountHandler requestLightningStrikesCountHandler) {
        this.manager = weatherManager;
        this.handler = requestLightningStrikesCountHandler;
    }

    @Override
    public final void onResponse(String jsonString, Throwable error) {
        // A null string with no error gives (-1, null), so handlers must check the count as well
        // as the error.
        if (jsonString == null || error != null) {
            this.handler.onResponse(-1, error);
            return;
        }
        try {
            this.handler.onResponse(new JSONObject(jsonString).getJSONObject("lightning").getJSONObject("data").getInt("count"), null);
        } catch (JSONException e) {
            this.handler.onResponse(-1, e);
        }
    }
}
