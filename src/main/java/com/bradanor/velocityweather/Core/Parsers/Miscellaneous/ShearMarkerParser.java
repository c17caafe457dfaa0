/*
 * Reads shear marker items into a ShearMarkerArray. Only the coordinates are required, and the
 * other fields are optional, falling back to org.json defaults or null. Items that come back null
 * are dropped by the base loop.
 */
package com.bradanor.velocityweather.Core.Parsers.Miscellaneous;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.APIList;
import com.bradanor.velocityweather.Core.Models.ShearMarker;
import com.bradanor.velocityweather.Core.Models.ShearMarkerArray;
import com.bradanor.velocityweather.Core.Parsers.Parser;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses shear marker items: coordinates [lon, lat] (required), tilt, bti, shear, width, source.
 */
public class ShearMarkerParser extends Parser {

    @NonNull
    @Override
    public ShearMarkerArray parse(@NonNull JSONArray jsonArray) {
        APIList list = super.parse(jsonArray);
        // Wraps the plain APIList from the base loop so that callers get the typed array.
        return new ShearMarkerArray(list);
    }

    @Nullable
    @Override
    protected ShearMarker parseDataItem(@NonNull JSONObject item) {
        JSONArray coordinates = item.optJSONArray("coordinates");
        // Without exactly two coordinates the marker is dropped. No other field can drop it.
        if (coordinates == null || coordinates.length() != 2) return null;
        // [lon, lat] is swapped into LatLng(lat, lon). An absent tilt reads as 0 and an absent bti
        // as NaN, which are the org.json optInt and optDouble defaults. Shear, width and source
        // are null when absent.
        return ShearMarker.builder(new LatLng(coordinates.optDouble(1), coordinates.optDouble(0)))
                .tilt(item.optInt("tilt"))
                .bti(item.optDouble("bti"))
                .shear(optDataValue(item, "shear"))
                .width(optDataValue(item, "width"))
                .source(item.optString("source", null))
                .build();
    }
}
