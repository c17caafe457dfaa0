/*
 * Builds map polygons for alerts from one JSON text response: the array at alert.data is read,
 * each entry with usable geometry becomes a PolyAlert colored by MediaManager for its code, and
 * the list goes to the handler. Every callback checks the handler for null, so a request made
 * without one still parses but reports nothing.
 */
package com.bradanor.velocityweather.Core;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class WeatherManager$16 implements RequestTextProduct$OnRequestTextProductHandler {
    final WeatherManager$RequestPolyAlertsHandler handler;
    final WeatherManager manager;

    WeatherManager$16(WeatherManager weatherManager, WeatherManager$RequestPolyAlertsHandler requestPolyAlertsHandler) {
        this.manager = weatherManager;
        this.handler = requestPolyAlertsHandler;
    }

    @Override
    public final void onResponse(String jsonString, Throwable error) {
        if (jsonString != null && error == null) {
            try {
                // Needs a top-level "alert" object holding a "data" array; any missing key throws
                // JSONException and fails the whole response, not just one alert.
                JSONArray alertsData = new JSONObject(jsonString).getJSONObject("alert").getJSONArray("data");
                List<PolyAlert> polyAlerts = new ArrayList();
                for (int i = 0; i < alertsData.length(); i++) {
                    JSONObject alertObject = alertsData.getJSONObject(i);
                    JSONObject geometry = alertObject.getJSONObject("geometry");
                    // Alerts whose coordinates are null or empty are skipped silently, so no
                    // polygon without points is made.
                    if (!geometry.isNull("coordinates")) {
                        JSONArray coordinates = geometry.getJSONArray("coordinates");
                        if (coordinates.length() != 0) {
                            PolyAlert polyAlert = new PolyAlert(MediaManager.getInstance().getColorForAlertCode(alertObject.getString("code")));
                            for (int j = 0; j < coordinates.length(); j++) {
                                // each point is stored as [longitude, latitude]
                                JSONArray point = coordinates.getJSONArray(j);
                                // LatLng takes latitude first, so index 1 is read before index 0;
                                // for example [-97.5, 35.2] becomes latitude 35.2, longitude
                                // -97.5.
                                polyAlert.addPoint(new LatLng(point.getDouble(1), point.getDouble(0)));
                            }
                            polyAlerts.add(polyAlert);
                        }
                    }
                }
                if (this.handler != null) {
                    this.handler.onResponse(polyAlerts, null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (this.handler != null) {
                    this.handler.onResponse(null, e);
                }
            }
        } else if (this.handler != null) {
            // For a null string with no error, a JSONException "Empty response" is made, so each
            // failure path that reaches a handler carries a non-null error.
            this.handler.onResponse(null, error != null ? error : new JSONException("Empty response"));
        }
    }
}
