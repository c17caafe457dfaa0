/*
 * Reads local storm report items into a LocalStormReportArray. Each needs [lon, lat] coordinates
 * and a type. The other fields are optional strings, along with an issue time parsed from the
 * API's UTC form. Items that come back null are dropped by the base loop.
 */
package com.bradanor.velocityweather.Core.Parsers.Observation;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.APIList;
import com.bradanor.velocityweather.Core.Models.Observation.LocalStormReport;
import com.bradanor.velocityweather.Core.Models.Observation.LocalStormReportArray;
import com.bradanor.velocityweather.Core.Parsers.Parser;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses local storm report items: coordinates [lon, lat] and type (required), the text fields and
 * issuetime.
 */
public class LocalStormReportParser extends Parser {

    @NonNull
    @Override
    public LocalStormReportArray parse(@NonNull JSONArray jsonArray) {
        APIList list = super.parse(jsonArray);
        // Wraps the plain APIList from the base loop so that callers get the typed array.
        return new LocalStormReportArray(list);
    }

    @Nullable
    @Override
    protected LocalStormReport parseDataItem(@NonNull JSONObject item) {
        JSONArray coordinates = item.optJSONArray("coordinates");
        String type = item.optString("type", null);
        // A report missing either the type or exactly two coordinates is dropped.
        if (coordinates == null || coordinates.length() != 2 || type == null) return null;
        // [lon, lat] is swapped into LatLng(lat, lon). The magnitude is kept as a string here, not
        // a DataValue, and each text field is null when absent.
        return LocalStormReport.builder(new LatLng(coordinates.optDouble(1), coordinates.optDouble(0)), type)
                .source(item.optString("source", null))
                .magnitude(item.optString("magnitude", null))
                .nwsOffice(item.optString("nws_office", null))
                .text(item.optString("text", null))
                .county(item.optString("county", null))
                .city(item.optString("city", null))
                .state(item.optString("state", null))
                .issueTime(optDate(item, "issuetime"))
                .build();
    }
}
