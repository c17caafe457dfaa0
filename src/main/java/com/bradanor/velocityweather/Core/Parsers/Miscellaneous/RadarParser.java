/*
 * Reads radar site items into a RadarArray. Each needs an id and a two-number coordinates array in
 * [lon, lat] order, which is turned into a LatLng. Items that come back null are dropped by the
 * base loop.
 */
package com.bradanor.velocityweather.Core.Parsers.Miscellaneous;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.APIList;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.Radar;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.RadarArray;
import com.bradanor.velocityweather.Core.Parsers.Parser;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses radar site items: id and coordinates [lon, lat].
 */
public class RadarParser extends Parser {

    @NonNull
    @Override
    public RadarArray parse(@NonNull JSONArray jsonArray) {
        APIList list = super.parse(jsonArray);
        // Wraps the plain APIList from the base loop so that callers get the typed array.
        return new RadarArray(list);
    }

    @Nullable
    @Override
    protected Radar parseDataItem(@NonNull JSONObject item) {
        String id = item.optString("id", null);
        JSONArray coordinates = item.optJSONArray("coordinates");
        // The coordinates array must hold exactly two entries. Arrays of one or three entries are
        // rejected rather than read in part.
        if (id == null || coordinates == null || coordinates.length() != 2) return null;
        // The index order is swapped into LatLng(lat, lon). For example, [-97.5, 35.2] becomes
        // LatLng(35.2, -97.5).
        return new Radar(new LatLng(coordinates.optDouble(1), coordinates.optDouble(0)), id);
    }
}
