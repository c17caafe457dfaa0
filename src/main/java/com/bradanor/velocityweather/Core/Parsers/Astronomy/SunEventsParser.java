/*
 * Turns a JSON array of sun items into a SunEventsArray. Only the type is required, and each of
 * the five times is filled in when present and well formed. The base Parser loop calls
 * parseDataItem per object and drops null results.
 */
package com.bradanor.velocityweather.Core.Parsers.Astronomy;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.APIList;
import com.bradanor.velocityweather.Core.Models.Astronomy.SunEvents;
import com.bradanor.velocityweather.Core.Models.Astronomy.SunEventsArray;
import com.bradanor.velocityweather.Core.Parsers.Parser;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses sun items: type (Regular, Polar day ...) and the rise, set, dawn, dusk and noon times.
 */
public class SunEventsParser extends Parser {

    @NonNull
    @Override
    public SunEventsArray parse(@NonNull JSONArray jsonArray) {
        APIList list = super.parse(jsonArray);
        // Wraps the plain APIList from the base loop so that callers get the typed array.
        return new SunEventsArray(list);
    }

    @Nullable
    @Override
    protected SunEvents parseDataItem(@NonNull JSONObject item) {
        String type = item.optString("type", null);
        // Without a type the item is dropped, even if all its times are present.
        if (type == null) return null;
        SunEvents events = new SunEvents(type);
        // Each time is null on its own when its key is absent or not in the API's UTC form, so one
        // bad time does not drop the item.
        events.riseTime = optDate(item, "rise");
        events.setTime = optDate(item, "set");
        events.dawnTime = optDate(item, "dawn");
        events.duskTime = optDate(item, "dusk");
        events.noonTime = optDate(item, "noon");
        return events;
    }
}
