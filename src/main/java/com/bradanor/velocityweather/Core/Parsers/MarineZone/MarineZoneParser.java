/*
 * Builds a MarineZone from an API object that holds a station and a list of zone ids, and wraps
 * array results from the base Parser in a MarineZoneArray. parseDataItem is the one path for
 * single objects and array items. It copies the station name, id and position when a station
 * object exists, then collects every zone id entry that yields a string.
 */
package com.bradanor.velocityweather.Core.Parsers.MarineZone;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.APIList;
import com.bradanor.velocityweather.Core.Models.MarineZone.MarineZone;
import com.bradanor.velocityweather.Core.Models.MarineZone.MarineZoneArray;
import com.bradanor.velocityweather.Core.Parsers.Parser;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Purpose: Parsing MarineZone object from API JSON
 */

public class MarineZoneParser extends Parser {

    public MarineZoneParser(){}

    @Override
    @Nullable
    public MarineZone parse(@NonNull JSONObject jsonObject){
        return  parseDataItem(jsonObject);
    }

    @Override
    @NonNull
    public MarineZoneArray parse(@NonNull JSONArray jsonArray){
        APIList list = super.parse(jsonArray);
        return new MarineZoneArray(list);
    }

    @Override
    @Nullable
    public MarineZone parseDataItem(@NonNull JSONObject jsonObject){

        MarineZone.Builder zone = MarineZone.builder();

        JSONObject station = jsonObject.optJSONObject("station");

        if (station != null){
            // Unlike the empty-string defaults elsewhere, the null fallback leaves name and id
            // null when those keys are absent.
            zone.nwsOfficeName(station.optString("name", null))
                .nwsOfficeId(station.optString("id", null));

            JSONArray coordinates = station.optJSONArray("coordinates");

            if (coordinates != null){
                // Coordinates arrive longitude first, so [-93.2, 44.9] becomes LatLng(44.9,
                // -93.2). A missing element reads as NaN through optDouble.
                zone.coordinate(new LatLng(coordinates.optDouble(1), coordinates.optDouble(0)));
            }
        }

        JSONArray zones = jsonObject.optJSONArray("zones");

        if (zones != null){

            List<String> zoneIds = new ArrayList<>();

            // Entries that give no string fall back to null and are dropped. The list can
            // therefore be shorter than the JSON array, and it is empty for an empty array.
            for (int i = 0; i < zones.length(); i++){

                String id = zones.optString(i, null);
                if (id != null) {
                    zoneIds.add(id);
                }
            }
            zone.zones(zoneIds);
        }
        return zone.build();
    }

}
