/*
 * Turns an alert JSON object that carries geometry into an AlertPolygon, and wraps array results
 * from the base Parser in an AlertPolygonArray. parseDataItem reads the alert text fields and
 * parses the expiry through an inherited date helper. It then hands the geometry to
 * parseCoordinates to build the boundary. A missing field or an unparsable expiry yields null, and
 * so does a boundary with too few points.
 */
package com.bradanor.velocityweather.Core.Parsers.NWSAlerts;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.APIList;
import com.bradanor.velocityweather.Core.Models.NWS.AlertPolygon;
import com.bradanor.velocityweather.Core.Models.NWS.AlertPolygonArray;
import com.bradanor.velocityweather.Core.Parsers.Parser;
import com.google.android.gms.maps.model.LatLng;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Purpose: Parsing AlertPolygon object from API JSON
 */

public class PolyAlertParser extends Parser {

    public PolyAlertParser(){}

    @Override
    @Nullable
    public AlertPolygon parse(@NonNull JSONObject jsonObject){
        return parseDataItem(jsonObject);
    }

    @Override
    @NonNull
    public AlertPolygonArray parse(@NonNull JSONArray jsonArray){
        APIList list = super.parse(jsonArray);
        return new AlertPolygonArray(list);
    }

    @Override
    @Nullable
    public AlertPolygon parseDataItem(@NonNull JSONObject jsonObject){
        AlertPolygon polygon = null;

        try {
            //get alert
            String code = jsonObject.getString("code");
            String title = jsonObject.getString("type");
            String message = jsonObject.getString("text");
            String expiration = jsonObject.getString("valid_end");
            JSONObject geometry = jsonObject.getJSONObject("geometry");
            // The expiry is parsed before the boundary is built, so a bad valid_end returns null
            // without reading the coordinates.
            Date expire = getBaronDateParse(expiration);

            List<LatLng> boundary = parseCoordinates(geometry);

            // Fewer than three points cannot enclose an area, so such alerts return null. Points
            // dropped by parseCoordinates count against this limit.
            if (boundary.size()<3){
                return null;
            }

            polygon = new AlertPolygon(code, title, message, boundary, expire);

        } catch (JSONException | ParseException e) {
            e.printStackTrace();
        }

        return polygon;
    }
    /**
     * Reads geometry.coordinates as a flat list of [lon, lat] pairs and returns them as LatLng in
     * the same order. A missing coordinates array gives an empty list, and any element that is not
     * an array of two numbers is logged and skipped.
     */
    @NonNull
    private static List<LatLng> parseCoordinates(@NonNull JSONObject geometry){
        List<LatLng> coordinates = new ArrayList<>();

        JSONArray coords = geometry.optJSONArray("coordinates");
        if (coords == null){
            return coordinates;
        }

        for (int j = 0; j < coords.length(); j++) {
            JSONArray point;
            try {
                point = coords.getJSONArray(j);
                coordinates.add(new LatLng(point.getDouble(1), point.getDouble(0)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return coordinates;
    }
}
