/*
 * Reads lightning items into a LightningStrikeArray. Only the coordinates are required, and the
 * intensity and time are optional. Items that come back null are dropped by the base loop.
 */
package com.bradanor.velocityweather.Core.Parsers.Observation;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.APIList;
import com.bradanor.velocityweather.Core.Models.Observation.LightningStrike;
import com.bradanor.velocityweather.Core.Models.Observation.LightningStrikeArray;
import com.bradanor.velocityweather.Core.Parsers.Parser;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses lightning items: coordinates [lon, lat] (required), intensity and time.
 */
public class LightningStrikeParser extends Parser {

    @NonNull
    @Override
    public LightningStrikeArray parse(@NonNull JSONArray jsonArray) {
        APIList list = super.parse(jsonArray);
        // Wraps the plain APIList from the base loop so that callers get the typed array.
        return new LightningStrikeArray(list);
    }

    @Nullable
    @Override
    protected LightningStrike parseDataItem(@NonNull JSONObject item) {
        JSONArray coordinates = item.optJSONArray("coordinates");
        // Without exactly two coordinates the strike is dropped.
        if (coordinates == null || coordinates.length() != 2) return null;
        // [lon, lat] is swapped into LatLng(lat, lon). The intensity reads 0 when absent. The time
        // comes from the "time" key, not "issuetime", and is null when absent or malformed.
        return LightningStrike.builder(new LatLng(coordinates.optDouble(1), coordinates.optDouble(0)))
                .intensity(item.optInt("intensity"))
                .date(optDate(item, "time"))
                .build();
    }
}
