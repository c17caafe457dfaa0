/*
 * Parses station data from one JSON text response with WeatherManager.parseStations and hands the
 * result to the stored handler, receiving its input through Session$OnRequestTextHandler.
 */
package com.bradanor.velocityweather.Core;

import org.json.JSONException;
import org.json.JSONObject;

final class WeatherManager$5 implements Session$OnRequestTextHandler {
    final WeatherManager$RequestStationsHandler handler;
    final WeatherManager manager;

    WeatherManager$5(WeatherManager weatherManager, WeatherManager$RequestStationsHandler requestStationsHandler) {
        this.manager = weatherManager;
        this.handler = requestStationsHandler;
    }

    @Override
    public final void onResponse(String jsonString, Throwable error) {
        if (jsonString != null && error == null) {
            try {
                this.handler.onResponse(WeatherManager.parseStations(new JSONObject(jsonString)), null);
            } catch (JSONException e) {
                e.printStackTrace();
                this.handler.onResponse(null, e);
            }
        } else {
            // An empty response with no error is reported as a JSONException "Empty response", so
            // each failure path gives the handler a non-null error.
            this.handler.onResponse(null, error != null ? error : new JSONException("Empty response"));
        }
    }
}
