/*
 * Reads ship items into a ShipArray. Only the coordinates are required. The readings are {value,
 * units} objects read by Parser's optDataValue, except pressure_tendency, which is a plain number.
 * Items that come back null are dropped by the base loop.
 */
package com.bradanor.velocityweather.Core.Parsers.Observation;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.APIList;
import com.bradanor.velocityweather.Core.Models.Observation.Ship;
import com.bradanor.velocityweather.Core.Models.Observation.ShipArray;
import com.bradanor.velocityweather.Core.Parsers.Parser;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses ship items: coordinates [lon, lat] (required), issuetime and the {value, units} readings.
 */
public class ShipParser extends Parser {

    @NonNull
    @Override
    public ShipArray parse(@NonNull JSONArray jsonArray) {
        APIList list = super.parse(jsonArray);
        // Wraps the plain APIList from the base loop so that callers get the typed array.
        return new ShipArray(list);
    }

    @Nullable
    @Override
    protected Ship parseDataItem(@NonNull JSONObject item) {
        JSONArray coordinates = item.optJSONArray("coordinates");
        // Without exactly two coordinates the ship is dropped.
        if (coordinates == null || coordinates.length() != 2) return null;
        // [lon, lat] is swapped into LatLng(lat, lon). pressure_tendency goes through optDouble,
        // so it reads NaN when absent, while the DataValue readings read null.
        return Ship.builder(new LatLng(coordinates.optDouble(1), coordinates.optDouble(0)))
                .issueTime(optDate(item, "issuetime"))
                .pressure(optDataValue(item, "pressure"))
                .dewPoint(optDataValue(item, "dew_point"))
                .pressureTendency(item.optDouble("pressure_tendency"))
                .temperature(optDataValue(item, "temperature"))
                .windSpeed(optDataValue(item, "wind_speed"))
                .windDirection(optDataValue(item, "wind_direction"))
                .waveHeight(optDataValue(item, "wave_height"))
                .waveDomPeriod(optDataValue(item, "wave_dominant_period"))
                .waterTemperature(optDataValue(item, "water_temperature"))
                .visibility(optDataValue(item, "visibility"))
                .build();
    }
}
