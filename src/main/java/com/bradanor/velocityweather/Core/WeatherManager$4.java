/*
 * Parses NEXRAD station data from one JSON text response with WeatherManager.parseNexradStations
 * and delivers it to the handler, receiving its input through the Session$OnRequestTextHandler
 * callback.
 */
package com.bradanor.velocityweather.Core;

import org.json.JSONException;
import org.json.JSONObject;

final class WeatherManager$4 implements Session$OnRequestTextHandler {
    final WeatherManager$RequestNexradStationsHandler handler;
    final WeatherManager manager;

    WeatherManager$4(WeatherManager weatherManager, WeatherManager$RequestNexradStationsHandler requestNexradStationsHandler) {
        this.manager = weatherManager;
        this.handler = requestNexradStationsHandler;
    }

    @Override
    public final void onResponse(String jsonString, Throwable error) {
        if (jsonString != null && error == null) {
            try {
                this.handler.onResponse(WeatherManager.parseNexradStations(new JSONObject(jsonString)), null);
            } catch (JSONException e) {
                e.printStackTrace();
                this.handler.onResponse(null, e);
            }
        } else {
            // A null string without an error becomes a plain Exception "Empty response", so each
            // failure path reports a non-null error; WeatherManager$5 uses JSONException for the
            // same case.
            this.handler.onResponse(null, error != null ? error : new Exception("Empty response"));
        }
    }
}
