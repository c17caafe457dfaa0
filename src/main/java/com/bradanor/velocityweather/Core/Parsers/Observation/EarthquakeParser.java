/*
 * Reads earthquake items into an EarthquakeArray. Each needs an id, [lon, lat] coordinates, a
 * magnitude value and a parseable issue time, and the depth is optional. Items that come back null
 * are dropped by the base loop.
 */
package com.bradanor.velocityweather.Core.Parsers.Observation;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.APIList;
import com.bradanor.velocityweather.Core.Models.Observation.Earthquake;
import com.bradanor.velocityweather.Core.Models.Observation.EarthquakeArray;
import com.bradanor.velocityweather.Core.Parsers.Parser;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses earthquake items: id, coordinates [lon, lat], magnitude and issuetime (required), depth.
 */
public class EarthquakeParser extends Parser {

    @NonNull
    @Override
    public EarthquakeArray parse(@NonNull JSONArray jsonArray) {
        APIList list = super.parse(jsonArray);
        // Wraps the plain APIList from the base loop so that callers get the typed array.
        return new EarthquakeArray(list);
    }

    @Nullable
    @Override
    protected Earthquake parseDataItem(@NonNull JSONObject item) {
        String id = item.optString("id", null);
        JSONArray coordinates = item.optJSONArray("coordinates");
        DataValue magnitude = optDataValue(item, "magnitude");
        java.util.Date issueTime = optDate(item, "issuetime");
        // All four are required. An issuetime not in the API's UTC form gives null here and drops
        // the quake just as an absent one would.
        if (id == null || coordinates == null || coordinates.length() != 2 || magnitude == null || issueTime == null) return null;
        // [lon, lat] is swapped into LatLng(lat, lon), and the depth is null when absent.
        return Earthquake.builder(id, new LatLng(coordinates.optDouble(1), coordinates.optDouble(0)), magnitude, issueTime)
                .depth(optDataValue(item, "depth"))
                .build();
    }
}
