/*
 * Builds tropical cyclone cone forecasts from JSON, either singly or as an array wrapped in a
 * TropicalConeForecastArray. parseDataItem requires a points array, hands it to parsePoints, and
 * rejects the item when no point survives. It then fills the optional movement, pressure, issue
 * time and cone outline fields. parsePoints reads each track point's required fields before
 * building it, so a failure drops that point without leaving a half-filled entry, and the
 * surviving points keep their input order.
 */
package com.bradanor.velocityweather.Core.Parsers.Tropical;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.APIList;
import com.bradanor.velocityweather.Core.Models.Tropical.TropicalConeForecast;
import com.bradanor.velocityweather.Core.Models.Tropical.TropicalConeForecastArray;
import com.bradanor.velocityweather.Core.Models.Tropical.TropicalCyclonePoint;
import com.bradanor.velocityweather.Core.Parsers.Parser;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser that can produce either a singular {@link TropicalConeForecast} object or an array of
 * {@link TropicalConeForecast} objects given JSON data.
 */

public class TropicalCycloneConeParser extends Parser {

    @Nullable
    @Override
    public TropicalConeForecast parse(@NonNull JSONObject jsonData) {
        Preconditions.checkNotNull(jsonData, "jsonData cannot be null");
        return parseDataItem(jsonData);
    }

    @NonNull
    @Override
    public TropicalConeForecastArray parse(@NonNull JSONArray jsonArray) {
        Preconditions.checkNotNull(jsonArray, "jsonArray cannot be null");
        APIList apiList = super.parse(jsonArray);
        return new TropicalConeForecastArray(apiList);
    }

    @Nullable
    @Override
    public TropicalConeForecast parseDataItem(@NonNull JSONObject item) {
        Preconditions.checkNotNull(item, "item cannot be null");
        String name = item.optString("name");
        if (name == null) {
            return null;
        }
        // A missing points array, or one with no parsable point, makes the whole forecast null.
        JSONArray jsonPoints = item.optJSONArray("points");
        if (jsonPoints == null) {
            return null;
        }
        List<TropicalCyclonePoint> points = parsePoints(jsonPoints);
        if (points.isEmpty()) {
            return null;
        }
        TropicalConeForecast cyclone = new TropicalConeForecast(name, points);
        // Source and type stay null when absent. Issue time parse failures are logged and leave
        // issueTime unset.
        cyclone.source = item.optString("source", null);
        cyclone.type = item.optString("type", null);
        try {
            cyclone.issueTime = getBaronDateParse(item.optString("issuetime"));
        }
        catch (ParseException e) {
            e.printStackTrace();
        }
        // Movement direction and speed are optional and independent, and each carries its own
        // units.
        JSONObject jsonMovement = item.optJSONObject("movement");
        if (jsonMovement != null) {
            JSONObject jsonDirection = jsonMovement.optJSONObject("direction");
            if (jsonDirection != null) {
                cyclone.direction = DataValue.build(jsonDirection.optDouble("value"),
                        jsonDirection.optString("units", null));
            }
            JSONObject jsonSpeed = jsonMovement.optJSONObject("speed");
            if (jsonSpeed != null) {
                cyclone.speed = DataValue.build(jsonSpeed.optDouble("value"),
                        jsonSpeed.optString("units", null));
            }
        }
        JSONObject jsonPressure = item.optJSONObject("pressure");
        if (jsonPressure != null) {
            cyclone.pressure = DataValue.build(jsonPressure.optDouble("value"),
                    jsonPressure.optString("units", null));
        }
        // The outline is set only when "cone_polygon" exists. An empty array yields an empty list,
        // while an absent key leaves polygonPoints untouched. Each vertex is a [longitude,
        // latitude] pair.
        JSONArray jsonPolygonPoints = item.optJSONArray("cone_polygon");
        if (jsonPolygonPoints != null) {
            List<LatLng> polygonPoints = new ArrayList<>();
            for (int i = 0; i < jsonPolygonPoints.length(); i++) {
                try {
                    JSONArray jsonLatLong = jsonPolygonPoints.getJSONArray(i);
                    double latitude = jsonLatLong.getDouble(1);
                    double longitude = jsonLatLong.getDouble(0);
                    LatLng latLng = new LatLng(latitude, longitude);
                    polygonPoints.add(latLng);
                }
                catch (JSONException e) {
                    // A malformed vertex is logged and skipped, so the polygon can end up with
                    // fewer vertices than the input array.
                    e.printStackTrace();
                }
            }
            cyclone.polygonPoints = polygonPoints;
        }
        return cyclone;
    }

    @NonNull
    private List<TropicalCyclonePoint> parsePoints(@NonNull JSONArray jsonPoints) {
        Preconditions.checkNotNull(jsonPoints, "jsonPoints cannot be null");
        List<TropicalCyclonePoint> points = new ArrayList<>();
        for (int i = 0; i < jsonPoints.length(); i++) {
            JSONObject objPoint = jsonPoints.optJSONObject(i);
            if (objPoint != null) {
                try {
                    Preconditions.checkNotNull(objPoint, "jsonPoint cannot be null");
                    // The required fields are read first: coordinates, wind, wind classification,
                    // time, and the classification value and text. Any missing one throws before
                    // the point exists, so nothing partial is added.
                    JSONArray jsonCoord = objPoint.getJSONArray("coordinates");
                    JSONObject jsonWind = objPoint.getJSONObject("wind");
                    JSONObject jsonClassification = jsonWind.getJSONObject("classification");
                    String dateString = objPoint.getString("time");
                    double latitude = jsonCoord.getDouble(1);
                    double longitude = jsonCoord.getDouble(0);
                    LatLng coordinates = new LatLng(latitude, longitude);
                    // The type code follows the array index, not the parsed order. Index 0 gets 1
                    // and every later index gets 2, even if index 0 itself was skipped.
                    int pointType = (i == 0 ? 1 : 2);
                    Date date = getBaronDateParse(dateString);
                    String classificationValue = jsonClassification.getString("value");
                    String classificationText = jsonClassification.getString("text");
                    TropicalCyclonePoint point = new TropicalCyclonePoint(coordinates, pointType, date, classificationText, classificationValue);
                    // Cone radius is optional. When it is present, the endpoints default to an
                    // empty list, non-array entries are skipped, and short pairs give NaN
                    // coordinates.
                    JSONObject jsonRadius = objPoint.optJSONObject("cone_radius");
                    if (jsonRadius != null) {
                        point.coneRadius = DataValue.build(jsonRadius.optDouble("value"),
                                jsonRadius.optString("units", null));
                        List<LatLng> endPoints = new ArrayList<>();
                        JSONArray jsonEndPoints = jsonRadius.optJSONArray("endpoints");
                        if (jsonEndPoints != null) {
                            for (int index = 0; index < jsonEndPoints.length(); index++) {
                                JSONArray jsonLatLong = jsonEndPoints.optJSONArray(index);
                                if (jsonLatLong != null) {
                                    double endpointLatitude = jsonLatLong.optDouble(1);
                                    double endpointLongitude = jsonLatLong.optDouble(0);
                                    endPoints.add(new LatLng(endpointLatitude, endpointLongitude));
                                }
                            }
                        }
                        point.endPoints = endPoints;
                    }
                    // Sustained wind and gust share the wind object's single "units" key, and a
                    // missing value becomes NaN.
                    point.windMaxSustained = DataValue.build(jsonWind.optDouble("max_sustained"),
                            jsonWind.optString("units", null));
                    point.windGust = DataValue.build(jsonWind.optDouble("gust"),
                            jsonWind.optString("units", null));
                    points.add(point);
                }
                catch (ParseException e) {
                    e.printStackTrace();
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return points;
    }
}
