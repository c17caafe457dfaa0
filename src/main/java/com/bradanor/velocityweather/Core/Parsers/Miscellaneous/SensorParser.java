/*
 * Reads sensor station items into a SensorArray. Each needs an id and [lon, lat] coordinates, and
 * its priority is set after construction. Items that come back null are dropped by the base loop.
 */
package com.bradanor.velocityweather.Core.Parsers.Miscellaneous;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.APIList;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.Sensor;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.SensorArray;
import com.bradanor.velocityweather.Core.Parsers.Parser;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses sensor station items: id and coordinates [lon, lat], priority.
 */
public class SensorParser extends Parser {

    @NonNull
    @Override
    public SensorArray parse(@NonNull JSONArray jsonArray) {
        APIList list = super.parse(jsonArray);
        // Wraps the plain APIList from the base loop so that callers get the typed array.
        return new SensorArray(list);
    }

    @Nullable
    @Override
    protected Sensor parseDataItem(@NonNull JSONObject item) {
        String id = item.optString("id", null);
        JSONArray coordinates = item.optJSONArray("coordinates");
        // The coordinates array must hold exactly two entries, or the item is dropped.
        if (id == null || coordinates == null || coordinates.length() != 2) return null;
        // [lon, lat] is swapped into LatLng(lat, lon). For example, [-97.5, 35.2] becomes
        // LatLng(35.2, -97.5).
        Sensor sensor = new Sensor(new LatLng(coordinates.optDouble(1), coordinates.optDouble(0)), id);
        // optInt gives 0 when priority is absent.
        sensor.priority = item.optInt("priority");
        return sensor;
    }
}
