/*
 * Builds storm vector models from JSON, either one object or a whole array. Both parse overloads
 * route through parseDataItem. The single form returns its result directly, while the array form
 * takes the base class's list and wraps it in a StormVectorArray. parseDataItem reads required
 * fields with throwing get calls and optional ones with opt calls, and assembles everything
 * through a StormVector builder. A missing required field therefore turns the whole item into null
 * rather than a partial model.
 */
package com.bradanor.velocityweather.Core.Parsers.StormVectors;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.APIList;
import com.bradanor.velocityweather.Core.Models.StormVectors.StormVector;
import com.bradanor.velocityweather.Core.Models.StormVectors.StormVectorArray;
import com.bradanor.velocityweather.Core.Parsers.Parser;
import com.google.android.gms.maps.model.LatLng;

import java.text.ParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser that can produce either a singular {@link StormVector} object or an array of
 * {@link StormVector} objects given JSON data.
 */
public class StormVectorParser extends Parser {

    /**
     * Single objects bypass the base class and go straight to parseDataItem, so a null return
     * means the item lacked a required field.
     */
    @Nullable
    @Override
    public StormVector parse(@NonNull JSONObject jsonData) {
        return parseDataItem(jsonData);
    }

    /**
     * The base class's list result is wrapped unchanged in the typed array container.
     */
    @NonNull
    @Override
    public StormVectorArray parse(@NonNull JSONArray jsonArray) {
        APIList apiList = super.parse(jsonArray);
        return new StormVectorArray(apiList);
    }

    /**
     * The required fields are coordinates, id, and movement heading and speed, each with a value
     * and units. A missing one throws JSONException, which is caught at the end and yields null.
     * Every other field is optional.
     */
    @Nullable
    @Override
    public StormVector parseDataItem(@NonNull JSONObject item) {
        try {
            JSONArray jsonCoordinates = item.getJSONArray("coordinates");
            // Coordinates are stored longitude first, so [-97.5, 35.4] becomes latitude 35.4 and
            // longitude -97.5.
            LatLng latLng = new LatLng(jsonCoordinates.getDouble(1), jsonCoordinates.getDouble(0));
            String id = item.getString("id");
            String description;
            // The null fallback separates an absent "type" from any string. When "type" is
            // present, it alone decides the label and "flags" is never read.
            String type = item.optString("type", null);
            if (type != null) {
                switch (type) {
                    case "Tornado - High Probability":
                        description = "Tornado High";
                        break;
                    case "Tornado - Low Probability":
                        description = "Tornado Low";
                        break;
                    case "Extreme Hail":
                        description = "Extreme Hail";
                        break;
                    case "Hail":
                        description = "Hail";
                        break;
                    case "High Winds":
                        description = "High winds";
                        break;
                    // Any unlisted type string, including an empty one, is labelled "Storm".
                    default:
                        description = "Storm";
                        break;
                }
            }
            else {
                // Without "type", the flags pick the label by a fixed priority: tvs, then meso,
                // then severe_hail, then hail. For example, {"hail":true,"tvs":true} gives "TVS".
                // Absent flags read as false through optBoolean.
                JSONObject jsonFlags = item.optJSONObject("flags");
                if (jsonFlags != null) {
                    boolean nwsHail = jsonFlags.optBoolean("hail");
                    boolean meso = jsonFlags.optBoolean("meso");
                    boolean severeHail = jsonFlags.optBoolean("severe_hail");
                    boolean tvs = jsonFlags.optBoolean("tvs");
                    if (tvs) {
                        description = "TVS";
                    }
                    else if (meso) {
                        description = "MESO";
                    }
                    else if (severeHail) {
                        description = "Severe Hail";
                    }
                    else if (nwsHail) {
                        description = "NWS Hail";
                    }
                    else {
                        description = "Storm";
                    }
                }
                else {
                    description = "Storm";
                }
            }
            StormVector.Builder builder = StormVector.builder(latLng, id, description);
            String date = item.optString("issuetime", null);
            // A bad or missing issue time is only logged, and the vector is still built without
            // it.
            try {
                builder.issueTime(getBaronDateParse(date));
            }
            catch (ParseException e) {
                e.printStackTrace();
            }
            JSONObject jsonMovement = item.getJSONObject("movement");
            // Heading and speed values are narrowed to float before building, unlike the optional
            // measurements below, which pass doubles.
            builder.heading(DataValue.build(
                    (float) jsonMovement.getJSONObject("heading").getDouble("value"),
                    jsonMovement.getJSONObject("heading").getString("units")));
            builder.speed(DataValue.build(
                    (float) jsonMovement.getJSONObject("speed").getDouble("value"),
                    (jsonMovement.getJSONObject("speed").getString("units"))));
            // Each optional measurement is set only when its object exists. Inside that object, a
            // missing value becomes NaN and missing units become null.
            JSONObject jsonHeight = item.optJSONObject("height");
            if (jsonHeight != null) {
                builder.height(DataValue.build(jsonHeight.optDouble("value"),
                        jsonHeight.optString("units", null)));
            }
            JSONObject jsonTop = item.optJSONObject("top");
            if (jsonTop != null) {
                builder.top(DataValue.build(jsonTop.optDouble("value"),
                        jsonTop.optString("units", null)));
            }
            JSONObject jsonVil = item.optJSONObject("vil");
            if (jsonVil != null) {
                builder.vil(DataValue.build(jsonVil.optDouble("value"),
                        jsonVil.optString("units", null)));
            }
            JSONObject jsonMaxReflectivity = item.optJSONObject("max_reflectivity");
            if (jsonMaxReflectivity != null) {
                builder.maxReflectivity(DataValue.build(jsonMaxReflectivity.optDouble("value"),
                        jsonMaxReflectivity.optString("units", null)));
            }
            // The hail object groups three measurements that are checked independently, so any
            // subset of them may be set.
            JSONObject jsonHail = item.optJSONObject("hail");
            if (jsonHail != null) {
                JSONObject jsonHailChance = jsonHail.optJSONObject("chance");
                if (jsonHailChance != null) {
                    builder.hail(DataValue.build(jsonHailChance.optDouble("value"),
                            jsonHailChance.optString("units", null)));
                }
                JSONObject jsonHailChanceOfSevere = jsonHail.optJSONObject("chance_of_severe");
                if (jsonHailChanceOfSevere != null) {
                    builder.severeHail(DataValue.build(jsonHailChanceOfSevere.optDouble("value"),
                            jsonHailChanceOfSevere.optString("units", null)));
                }
                JSONObject jsonHailSize = jsonHail.optJSONObject("size");
                if (jsonHailSize != null) {
                    builder.hailSize(DataValue.build(jsonHailSize.optDouble("value"),
                            jsonHailSize.optString("units", null)));

                }
            }
            JSONObject jsonShear = item.optJSONObject("shear");
            if (jsonShear != null) {
                builder.shearRate(DataValue.build(jsonShear.optDouble("value"),
                        jsonShear.optString("units", null)));
            }
            // optDouble gives NaN when "bti" is absent, so bti is always set, possibly to NaN.
            builder.bti(item.optDouble("bti"));
            return builder.build();
        }
        catch (JSONException e) {
            return null;
        }
    }
}
