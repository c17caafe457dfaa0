/*
 * Reads buoy items into a BuoyArray. Each item needs an id and [lon, lat] coordinates. The name,
 * issue time and every reading are optional, and each is null when absent. Readings are {value,
 * units} objects read by Parser's optDataValue. Items that come back null are dropped by the base
 * loop.
 */
package com.bradanor.velocityweather.Core.Parsers.Observation;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.APIList;
import com.bradanor.velocityweather.Core.Models.Observation.Buoy;
import com.bradanor.velocityweather.Core.Models.Observation.BuoyArray;
import com.bradanor.velocityweather.Core.Parsers.Parser;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses buoy items: id and coordinates [lon, lat] (required), name, issuetime and the
 * {value, units} readings.
 */
public class BuoyParser extends Parser {

    @NonNull
    @Override
    public BuoyArray parse(@NonNull JSONArray jsonArray) {
        APIList list = super.parse(jsonArray);
        // Wraps the plain APIList from the base loop so that callers get the typed array.
        return new BuoyArray(list);
    }

    @Nullable
    @Override
    protected Buoy parseDataItem(@NonNull JSONObject item) {
        String id = item.optString("id", null);
        JSONArray coordinates = item.optJSONArray("coordinates");
        // The id and exactly two coordinates are required, and the item is dropped without them.
        if (id == null || coordinates == null || coordinates.length() != 2) return null;
        // [lon, lat] is swapped into LatLng(lat, lon). The issue time is null unless it matches
        // the API's UTC form. Each reading is null unless its object has a value, and
        // wave_dominant_period feeds waveDomPeriod.
        return Buoy.builder(id, new LatLng(coordinates.optDouble(1), coordinates.optDouble(0)))
                .name(item.optString("name", null))
                .issueTime(optDate(item, "issuetime"))
                .elevation(optDataValue(item, "elevation"))
                .pressure(optDataValue(item, "pressure"))
                .dewPoint(optDataValue(item, "dew_point"))
                .windChill(optDataValue(item, "wind_chill"))
                .heatIndex(optDataValue(item, "heat_index"))
                .temperature(optDataValue(item, "temperature"))
                .relativeHumidity(optDataValue(item, "relative_humidity"))
                .windGust(optDataValue(item, "wind_gust"))
                .windSpeed(optDataValue(item, "wind_speed"))
                .windDirection(optDataValue(item, "wind_direction"))
                .waveHeight(optDataValue(item, "wave_height"))
                .waveDomPeriod(optDataValue(item, "wave_dominant_period"))
                .waterTemperature(optDataValue(item, "water_temperature"))
                .tide(optDataValue(item, "tide"))
                .build();
    }
}
