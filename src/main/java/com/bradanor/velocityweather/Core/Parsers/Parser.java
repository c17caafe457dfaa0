/*
 * Sets the shared pattern for all parsers. A subclass supplies parseDataItem for one JSON object,
 * and the two parse methods call it either once or per array entry. Typed subclasses wrap the
 * array result in their own list type. The static helpers read the API's {value, units} objects
 * and UTC timestamps, turning anything absent or malformed into null so that each subclass can
 * decide which fields are required.
 */
package com.bradanor.velocityweather.Core.Parsers;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.APIList;
import com.bradanor.velocityweather.Core.Models.APIModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Turns the API's JSON into models: one item with parseDataItem, an array item by item (items
 * that parse to null are left out).
 */
public abstract class Parser {

    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance rather than
     * sharing one.
     */
    private static final ThreadLocal<SimpleDateFormat> baronFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            // Z is a quoted literal, not a zone pattern, so the text carries no offset. Setting
            // UTC is what makes the parsed time correct.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format;
        }
    };

    @Nullable
    public APIModel parse(@NonNull JSONObject jsonObject) {
        return parseDataItem(jsonObject);
    }

    @NonNull
    public APIList parse(@NonNull JSONArray jsonArray) {
        // A fresh list per call, so no state is shared between parses.
        APIList<APIModel> list = new APIList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject item = jsonArray.optJSONObject(i);
            // Entries that are not objects, such as numbers or nulls, are skipped.
            if (item == null) continue;
            // Null models are dropped, so the result can be shorter than the input. For example,
            // an array of 3 whose second item lacks a required field gives 2 models, in their
            // original order.
            APIModel model = parseDataItem(item);
            if (model != null) {
                list.add(model);
            }
        }
        return list;
    }

    @Nullable
    protected abstract APIModel parseDataItem(@NonNull JSONObject item);

    /**
     * The {"value": v, "units": u} object under key as a DataValue, or null when it is absent.
     */
    @Nullable
    protected static DataValue optDataValue(@NonNull JSONObject json, @NonNull String key) {
        JSONObject value = json.optJSONObject(key);
        // An object without a value key gives null, while a missing units key only leaves the
        // units null.
        if (value == null || !value.has("value")) return null;
        return DataValue.build(value.optDouble("value"), value.optString("units", null));
    }

    /**
     * The time under key, or null when it is absent or not in the API's form.
     */
    @Nullable
    protected static Date optDate(@NonNull JSONObject json, @NonNull String key) {
        try {
            // A missing key gives a null text, which getBaronDateParse rejects with a
            // ParseException, so absent and malformed times both come back as null.
            return getBaronDateParse(json.optString(key, null));
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Reads the API's UTC time form, e.g. 2026-12-14T21:30:00Z. A null text fails like a bad one.
     */
    @NonNull
    protected static Date getBaronDateParse(@Nullable String date) throws ParseException {
        // Null is rejected here because the formatter cannot take it.
        if (date == null) throw new ParseException("no date", 0);
        return baronFormat.get().parse(date);
    }
}
