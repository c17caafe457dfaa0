/*
 * Turns JSON tropical cyclone history records into TropicalHistory models that each hold a name
 * and a list of track points. The object overload hands its input straight to parseDataItem. The
 * array overload lets the base Parser build an APIList and wraps it in a TropicalHistoryArray.
 * parseDataItem needs a "points" array and gets its points from parsePoints, which drops each
 * entry it cannot read instead of failing the whole record.
 */
package com.bradanor.velocityweather.Core.Parsers.Tropical;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.APIList;
import com.bradanor.velocityweather.Core.Models.Tropical.TropicalCyclonePoint;
import com.bradanor.velocityweather.Core.Models.Tropical.TropicalHistory;
import com.bradanor.velocityweather.Core.Models.Tropical.TropicalHistoryArray;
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

public class TropicalCycloneHistoryParser extends Parser {

    @Nullable
    @Override
    public TropicalHistory parse(@NonNull JSONObject jsonData) {
        Preconditions.checkNotNull(jsonData, "jsonData cannot be null");

        return parseDataItem(jsonData);
    }

    @NonNull
    @Override
    public TropicalHistoryArray parse(@NonNull JSONArray jsonArray) {
        Preconditions.checkNotNull(jsonArray, "jsonArray cannot be null");

        APIList list = super.parse(jsonArray);

        TropicalHistoryArray array = new TropicalHistoryArray(list);

        return array;
    }

    @Nullable
    @Override
    public TropicalHistory parseDataItem(@NonNull JSONObject jsonItem) {
        Preconditions.checkNotNull(jsonItem, "jsonItem cannot be null");

        String name = jsonItem.optString("name");

        if (name == null) {
            return null;
        }

        JSONArray jsonPoints = jsonItem.optJSONArray("points");

        // A record whose "points" key is missing or not an array yields null, and no history is
        // built.
        if (jsonPoints == null)  {
            return null;
        }

        List<TropicalCyclonePoint> points = parsePoints(jsonPoints);

        // If no point could be parsed, the method falls through and returns null, so a returned
        // history always has at least one point.
        if (points.size() > 0) {
            TropicalHistory history = new TropicalHistory(name, points);

            // A bad issue time is only logged, and the history is still returned with issueTime
            // left unset.
            try {
                history.issueTime = getBaronDateParse(jsonItem.optString("issuetime"));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            return history;
        }

        return null;
    }

    private List<TropicalCyclonePoint> parsePoints(@NonNull JSONArray jsonPoints) {
        Preconditions.checkNotNull(jsonPoints, "jsonPoints cannot be null");

        List<TropicalCyclonePoint> points = new ArrayList<TropicalCyclonePoint>();

        for (int index=0; index < jsonPoints.length(); index++) {

            JSONObject jsonPoint = jsonPoints.optJSONObject(index);

            // Entries that are not JSON objects, such as numbers or nulls inside the array, are
            // skipped.
            if (jsonPoint == null) {
                continue;
            }

            // A missing coordinates, wind, wind.classification, time, value or text key throws
            // JSONException, and an unreadable time throws ParseException; either way only this
            // point is dropped.
            try {
                Preconditions.checkNotNull(jsonPoint, "jsonPoint cannot be null");

                JSONArray coordinates = jsonPoint.getJSONArray("coordinates");
                JSONObject wind = jsonPoint.getJSONObject("wind");
                JSONObject classification = wind.getJSONObject("classification");

                String timeString = jsonPoint.getString("time");
                // Coordinates are stored longitude first, so [-75.2, 25.1] becomes LatLng(25.1,
                // -75.2).
                LatLng position = new LatLng(coordinates.getDouble(1), coordinates.getDouble(0));
                Date time = getBaronDateParse(timeString);
                String classificationValue = classification.getString("value");
                String classificationText = classification.getString("text");

                TropicalCyclonePoint point = new TropicalCyclonePoint(position, 0, time, classificationText, classificationValue);
                // optDouble yields NaN for a missing speed, and both wind values share the single
                // "units" string, which is null when absent.
                point.windMaxSustained = DataValue.build(wind.optDouble("max_sustained"), wind.optString("units", null));
                point.windGust = DataValue.build(wind.optDouble("gust"), wind.optString("units", null));

                points.add(point);

            } catch (ParseException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return points;
    }
}
