/*
 * Builds hurricane hunter flight models from JSON, either singly or as an array wrapped in a
 * HurricaneHunterArray. parseDataItem checks for the aircraft id and the points array, hands the
 * track to parsePoints, and builds the model only when at least one point survives. Mission
 * details and issue time are then filled in as optional fields. parsePoints handles each array
 * element independently, so a malformed element is logged and dropped without affecting its
 * neighbours.
 */
package com.bradanor.velocityweather.Core.Parsers.Tropical;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.APIList;
import com.bradanor.velocityweather.Core.Models.Tropical.HurricaneHunter;
import com.bradanor.velocityweather.Core.Models.Tropical.HurricaneHunterArray;
import com.bradanor.velocityweather.Core.Models.Tropical.HurricaneHunterPoint;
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
 * Parser that can produce either a singular {@link HurricaneHunter} object or an array of
 * {@link HurricaneHunter} objects given JSON data.
 */

public class HurricaneHunterParser extends Parser {

    /**
     * Single objects go straight to parseDataItem, skipping the base class.
     */
    @Nullable
    @Override
    public HurricaneHunter parse(@NonNull JSONObject jsonData) {
        return parseDataItem(jsonData);
    }

    @NonNull
    @Override
    public HurricaneHunterArray parse(@NonNull JSONArray jsonArray) {
        // The base class's list result is wrapped in the typed array container.
        APIList apiList = super.parse(jsonArray);
        return new HurricaneHunterArray(apiList);
    }

    @Nullable
    @Override
    public HurricaneHunter parseDataItem(@NonNull JSONObject item) {
        // The null fallback makes an absent id detectable, and a record without an aircraft id is
        // rejected.
        String aircraftId = item.optString("aircraft_id", null);
        if (aircraftId == null) {
            return null;
        }

        JSONArray jsonPoints = item.optJSONArray("points");
        if (jsonPoints == null) {
            return null;
        }

        // Items whose points all fail to parse are also rejected, so every returned model has a
        // non-empty track.
        List<HurricaneHunterPoint> points = parsePoints(jsonPoints);
        if (points.isEmpty()) {
            return null;
        }

        HurricaneHunter hurricaneHunter = new HurricaneHunter(aircraftId, points);
        // These descriptors stay null when absent. issueTime is left unset if parsing fails,
        // because the exception is only logged.
        hurricaneHunter.basin = item.optString("basin", null);
        hurricaneHunter.missionName = item.optString("mission_name", null);
        hurricaneHunter.missionNumber = item.optString("mission_number", null);
        hurricaneHunter.source = item.optString("source", null);
        String date = item.optString("issuetime", null);
        try {
            hurricaneHunter.issueTime = getBaronDateParse(date);
        }
        catch (ParseException e) {
            e.printStackTrace();
        }
        return hurricaneHunter;
    }

    /**
     * Returns a list, possibly empty; parseDataItem treats an empty list as failure.
     */
    @NonNull
    private List<HurricaneHunterPoint> parsePoints(@NonNull JSONArray jsonPoints) {
        Preconditions.checkNotNull(jsonPoints, "jsonPoint cannot be null");
        List<HurricaneHunterPoint> points = new ArrayList<>();
        for (int i = 0; i < jsonPoints.length(); i++) {
            JSONObject jsonPoint = jsonPoints.optJSONObject(i);
            if (jsonPoint != null) {
                try {
                    HurricaneHunterPoint.Type type;
                    // The type follows the array index, not the parsed order. Element 0 is
                    // AIRPLANE and every later element is BASE. If element 0 is not an object or
                    // fails to parse, no point in the result is marked AIRPLANE.
                    if (i == 0) {
                        type = HurricaneHunterPoint.Type.AIRPLANE;
                    }
                    else {
                        type = HurricaneHunterPoint.Type.BASE;
                    }
                    Preconditions.checkNotNull(jsonPoint, "jsonPoint cannot be null");
                    // A missing coordinates array throws and drops the point. A short array
                    // instead yields NaN through optDouble, so [-80.1] leaves the latitude NaN.
                    final JSONArray jsonCoord = jsonPoint.getJSONArray("coordinates");
                    // A missing time becomes an empty string here. If getBaronDateParse rejects
                    // it, the ParseException drops the point.
                    final String timeString = jsonPoint.optString("time");
                    final LatLng coordinates = new LatLng(jsonCoord.optDouble(1), jsonCoord.optDouble(0));
                    final Date date = getBaronDateParse(timeString);
                    HurricaneHunterPoint point = new HurricaneHunterPoint(type, coordinates, date);
                    // These two fields fall back to empty strings, whereas the wind report and
                    // turbulence fields below fall back to null.
                    point.weatherType = jsonPoint.optString("weather_type");
                    point.comments = jsonPoint.optString("comments");
                    JSONObject jsonAltitude = jsonPoint.optJSONObject("altitude");
                    if (jsonAltitude != null) {
                        point.altitude = DataValue.build(jsonAltitude.optDouble("value"),
                                jsonAltitude.optString("units", null));
                    }
                    // Wind speed and direction each carry their own units and are set
                    // independently. The text report is read whenever the wind object exists.
                    JSONObject jsonWind = jsonPoint.optJSONObject("wind");
                    if (jsonWind != null) {
                        JSONObject jsonWindSpeed = jsonWind.optJSONObject("speed");
                        if (jsonWindSpeed != null) {
                            point.windSpeed = DataValue.build(jsonWindSpeed.optDouble("value"),
                                    jsonWindSpeed.optString("units", null));
                        }
                        JSONObject jsonWindDirection = jsonWind.optJSONObject("direction");
                        if (jsonWindDirection != null) {
                            point.windDirection = DataValue.build(jsonWindDirection.optDouble("value"),
                                    jsonWindDirection.optString("units", null));
                        }
                        point.windReport = jsonWind.optString("report", null);
                    }
                    JSONObject jsonTemperature = jsonPoint.optJSONObject("temperature");
                    if (jsonTemperature != null) {
                        point.temperature = DataValue.build(jsonTemperature.optDouble("value"),
                                jsonTemperature.optString("units", null));
                    }
                    JSONObject jsonTurbulence = jsonPoint.optJSONObject("turbulence");
                    if (jsonTurbulence != null) {
                        point.turbulenceFrequency = jsonTurbulence.optString("frequency", null);
                        point.turbulenceLocation = jsonTurbulence.optString("location", null);
                        point.turbulenceType = jsonTurbulence.optString("type", null);
                    }
                    points.add(point);
                }
                catch (JSONException | ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        return points;
    }
}
