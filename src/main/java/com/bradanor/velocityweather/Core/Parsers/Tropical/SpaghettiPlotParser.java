/*
 * Builds spaghetti-plot forecasts from JSON in three nested levels: a plot holds models, and each
 * model holds timed positions. Each level parses its children one by one, discards any child that
 * fails, and returns null itself when none survive. So any non-null plot has at least one model,
 * and each of its models has at least one point. Single objects and arrays both end in
 * parseDataItem; the array form wraps the base class's list in a SpaghettiPlotArray.
 */
package com.bradanor.velocityweather.Core.Parsers.Tropical;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.APIList;
import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlot;
import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlotArray;
import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlotModel;
import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlotPoint;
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
 * Parser that can produce either a singular {@link SpaghettiPlot} object or an array of
 * {@link SpaghettiPlot} objects given JSON data.
 */

public class SpaghettiPlotParser extends Parser {

    @Nullable
    @Override
    public SpaghettiPlot parse(@NonNull JSONObject jsonData) {
        Preconditions.checkNotNull(jsonData, "jsonData cannot be null");
        return parseDataItem(jsonData);
    }

    @NonNull
    @Override
    public SpaghettiPlotArray parse(@NonNull JSONArray jsonArray) {
        Preconditions.checkNotNull(jsonArray, "jsonArray cannot be null");
        APIList apiList = super.parse(jsonArray);
        return new SpaghettiPlotArray(apiList);
    }

    @Nullable
    @Override
    public SpaghettiPlot parseDataItem(@NonNull JSONObject item) {
        Preconditions.checkNotNull(item, "item cannot be null");
        JSONArray jsonModels = item.optJSONArray("models");
        if (jsonModels == null) {
            return null;
        }
        List<SpaghettiPlotModel> models = new ArrayList<>();
        // Non-object entries and models that fail to parse are skipped, so the list keeps the
        // input order minus the failures.
        for (int i = 0; i < jsonModels.length(); i++) {
            JSONObject jsonModel = jsonModels.optJSONObject(i);
            if (jsonModel != null) {
                SpaghettiPlotModel model = parseModel(jsonModel);
                if (model != null) {
                    models.add(model);
                }
            }
        }
        if ( models.size() > 0 ) {
            SpaghettiPlot spaghettiPlot = new SpaghettiPlot(models);
            // Name and type fall back to empty strings. A missing or unparsable issue time is
            // logged and leaves issueTime unset.
            spaghettiPlot.name = item.optString("name");
            spaghettiPlot.type = item.optString("type");
            try {
                spaghettiPlot.issueTime = getBaronDateParse(item.optString("issuetime"));
            }
            catch (ParseException e) {
                e.printStackTrace();
            }
            return spaghettiPlot;
        }
        else {
            return null;
        }
    }

    /**
     * Name, color and points are required; a missing one throws JSONException and returns null.
     * Color.parseColor takes strings such as "#FF0000" and returns a packed ARGB int.
     */
    @Nullable
    private SpaghettiPlotModel parseModel(@NonNull JSONObject jsonPoint) {
        Preconditions.checkNotNull(jsonPoint, "jsonPoint cannot be null");
        try {
            String name = jsonPoint.getString("name");
            int color = Color.parseColor(jsonPoint.getString("color"));
            JSONArray jsonPoints = jsonPoint.getJSONArray("points");
            Preconditions.checkNotNull(jsonPoints, "jsonPoints cannot be null");
            List<SpaghettiPlotPoint> points = new ArrayList<>();
            // Points rejected by parsePoint are dropped, so a model with three entries, one of
            // them lacking "time", keeps two points.
            for (int i = 0; i < jsonPoints.length(); i++) {
                JSONObject objPoint = jsonPoints.optJSONObject(i);
                if (objPoint != null) {
                    SpaghettiPlotPoint parsedPoint = parsePoint(objPoint);
                    if (parsedPoint != null) {
                        points.add(parsedPoint);
                    }
                }
            }
            if ( points.size() > 0 ) {
                return new SpaghettiPlotModel(name, color, points);
            }
            else {
                return null;
            }
        }
        catch (JSONException e) {
            return null;
        }
    }

    /**
     * Coordinates and time are both required through get calls, so any gap or unparsable date
     * gives null. Coordinates are longitude first, so [-75.0, 30.2] means latitude 30.2.
     */
    @Nullable
    private SpaghettiPlotPoint parsePoint(@NonNull JSONObject jsonPoint) {
        Preconditions.checkNotNull(jsonPoint, "jsonPoint cannot be null");
        try {
            JSONArray jsonCoord = jsonPoint.getJSONArray("coordinates");
            LatLng coordinates = new LatLng(jsonCoord.getDouble(1), jsonCoord.getDouble(0));
            Date date = getBaronDateParse(jsonPoint.getString("time"));
            return new SpaghettiPlotPoint(coordinates, date);
        }
        catch (JSONException | ParseException e) {
            return null;
        }

    }
}
