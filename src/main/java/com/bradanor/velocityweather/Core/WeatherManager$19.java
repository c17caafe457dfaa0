/*
 * Turns one text-product response into a METAR condition by parsing it as a JSONObject and calling
 * WeatherManager.parseMetarCondition; the handler gets the condition with a null error.
 */
package com.bradanor.velocityweather.Core;

import org.json.JSONException;
import org.json.JSONObject;

final class WeatherManager$19 implements RequestTextProduct$OnRequestTextProductHandler {
    final WeatherManager$RequestMetarHandler handler;
    final WeatherManager manager;

    WeatherManager$19(WeatherManager weatherManager, WeatherManager$RequestMetarHandler requestMetarHandler) {
        this.manager = weatherManager;
        this.handler = requestMetarHandler;
    }

    @Override
    public final void onResponse(String jsonString, Throwable error) {
        // A null string with no error is forwarded as (null, null), so handlers must treat a null
        // condition as failure.
        if (error != null || jsonString == null) {
            this.handler.onResponse(null, error);
            return;
        }
        try {
            this.handler.onResponse(WeatherManager.parseMetarCondition(new JSONObject(jsonString)), null);
        } catch (JSONException e) {
            e.printStackTrace();
            this.handler.onResponse(null, e);
        }
    }
}
