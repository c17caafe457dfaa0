/*
 * Builds a UTCOffset from an API object that describes a time zone. It resolves the zone id to a
 * java.util.TimeZone and combines it with the offset string, the daylight flag and the timezone
 * text.
 */
package com.bradanor.velocityweather.Core.Parsers.Miscellaneous;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.UTCOffset;
import com.bradanor.velocityweather.Core.Parsers.Parser;

import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Purpose: Parsing UTCOffset object from API JSON
 */

public class UTCOffsetParser extends Parser {

    public UTCOffsetParser(){}

    @Override
    @Nullable
    public UTCOffset parse(@NonNull JSONObject jsonObject){
        return  parseDataItem(jsonObject);
    }

    @Override
    @Nullable
    public UTCOffset parseDataItem(@NonNull JSONObject jsonObject){
        UTCOffset utcOffset = null;
        try {
            // timezone is the only required key; if it is missing, getString throws and the method
            // returns null.
            String localTime = jsonObject.getString("timezone");
            // The remaining fields are optional: a missing utc_offset or zoneinfo_name becomes an
            // empty string, and a missing is_dst becomes false.
            String tzOffsetString = jsonObject.optString("utc_offset");
            String zoneId = jsonObject.optString("zoneinfo_name");
            boolean daylightSavings = jsonObject.optBoolean("is_dst");

            // TimeZone.getTimeZone returns GMT for an id it does not recognise, including an empty
            // one, rather than failing.
            TimeZone timeZone = TimeZone.getTimeZone(zoneId);

            if (timeZone != null){
                utcOffset = new UTCOffset(timeZone, tzOffsetString, daylightSavings, localTime);
            }

        } catch (JSONException e) {

            e.printStackTrace();
        }
        return utcOffset;
    }

}
