/*
 * Turns a JSON array of moon items into a MoonPhaseArray. The base Parser loop calls parseDataItem
 * once per object and keeps only the non-null results.
 */
package com.bradanor.velocityweather.Core.Parsers.Astronomy;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.APIList;
import com.bradanor.velocityweather.Core.Models.Astronomy.MoonPhase;
import com.bradanor.velocityweather.Core.Models.Astronomy.MoonPhaseArray;
import com.bradanor.velocityweather.Core.Parsers.Parser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Date;

/**
 * Parses moon items: phase, last_new_moon and illuminated {value, units}, all required.
 */
public class MoonPhaseParser extends Parser {

    @NonNull
    @Override
    public MoonPhaseArray parse(@NonNull JSONArray jsonArray) {
        // The base loop gives back a plain APIList of whatever parseDataItem returned, and
        // wrapping it hands callers the typed array.
        APIList list = super.parse(jsonArray);
        return new MoonPhaseArray(list);
    }

    @Nullable
    @Override
    protected MoonPhase parseDataItem(@NonNull JSONObject item) {
        String phase = item.optString("phase", null);
        Date lastNewMoon = optDate(item, "last_new_moon");
        DataValue illuminated = optDataValue(item, "illuminated");
        // Each of the three is required. An absent phase, a last_new_moon not in the API's UTC
        // form, or an illuminated object with no value makes the item null, so it is dropped.
        if (phase == null || lastNewMoon == null || illuminated == null) return null;
        return new MoonPhase(phase, lastNewMoon, illuminated);
    }
}
