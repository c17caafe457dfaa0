/*
 * Converts one palette JSON response into a list of Legend objects, one per palette in order, each
 * filled from its entries' color and value strings through Legend.addItemWithRGBA. Its input
 * arrives through Session$OnRequestTextHandler, not the text-product handler interface most of the
 * other adapters here use.
 */
package com.bradanor.velocityweather.Core;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class WeatherManager$17 implements Session$OnRequestTextHandler {
    final WeatherManager$RequestProductLegendsHandler handler;
    final WeatherManager manager;

    WeatherManager$17(WeatherManager weatherManager, WeatherManager$RequestProductLegendsHandler requestProductLegendsHandler) {
        this.manager = weatherManager;
        this.handler = requestProductLegendsHandler;
    }

    @Override
    public final void onResponse(String jsonString, Throwable error) {
        if (jsonString != null && error == null) {
            try {
                JSONObject json = new JSONObject(jsonString);
                // "palettes" is read with getString and parsed again, as are each palette and each
                // entry below, so every level must yield JSON text when read as a string.
                JSONArray palettes = new JSONArray(json.getString("palettes"));
                List<Legend> legends = new ArrayList(palettes.length());
                for (int i = 0; i < palettes.length(); i++) {
                    // Reuses json for each palette, since the top-level object is no longer needed
                    // once palettes has been extracted.
                    json = new JSONObject(palettes.getString(i));
                    JSONArray entries = new JSONArray(json.getString("entries"));
                    Legend legend = new Legend();
                    for (int j = 0; j < entries.length(); j++) {
                        JSONObject entry = new JSONObject(entries.getString(j));
                        legend.addItemWithRGBA(entry.getString("color"), entry.getString("value"));
                    }
                    legends.add(legend);
                }
                // A malformed palette or entry anywhere sends the catch path, so the handler never
                // receives a partial legend list.
                this.handler.onResponse(legends, null);
            } catch (JSONException e) {
                e.printStackTrace();
                this.handler.onResponse(null, e);
            }
        } else {
            // A null string with a null error is forwarded as (null, null); no "Empty response"
            // error is made here.
            this.handler.onResponse(null, error);
        }
    }
}
