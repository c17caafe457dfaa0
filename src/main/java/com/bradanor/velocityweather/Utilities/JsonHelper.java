/*
 * Searches and merges org.json trees. The two recursive searches go depth first through nested
 * objects only, and a direct hit at a level beats anything deeper. mergeDataPages changes the
 * first page in place.
 */
package com.bradanor.velocityweather.Utilities;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.List;

public final class JsonHelper {

    private JsonHelper() { }

    /**
     * The first object stored under key, looking at this level first and then into nested objects
     * in key order.
     */
    @Nullable
    public static JSONObject recursiveObjectForKey(@Nullable JSONObject json, @NonNull String key) {
        if (json == null) return null;
        JSONObject direct = json.optJSONObject(key);
        if (direct != null) return direct;
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            // Values that are not objects, arrays included, give null from optJSONObject and end
            // that branch, so keys inside arrays are never found. Example: for
            // {"a":{"b":{"k":{}}}} and key "k", the search goes into a, then b, and returns the
            // inner object.
            JSONObject found = recursiveObjectForKey(json.optJSONObject(keys.next()), key);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * The first array stored under key, looking at this level first and then into nested objects
     * in key order.
     */
    @Nullable
    public static JSONArray recursiveArrayForKey(@Nullable JSONObject json, @NonNull String key) {
        if (json == null) return null;
        // A value under key that is not an array is passed over, and the search continues below it
        // if that value is an object.
        JSONArray direct = json.optJSONArray(key);
        if (direct != null) return direct;
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            JSONArray found = recursiveArrayForKey(json.optJSONObject(keys.next()), key);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Joins the "data" arrays of each page's resultKey object into the first page, in list order.
     */
    @Nullable
    public static JSONObject mergeDataPages(@NonNull List<JSONObject> pages, @NonNull String resultKey) {
        if (pages.isEmpty()) return null;
        JSONObject first = pages.get(0);
        JSONObject group = first.optJSONObject(resultKey);
        JSONArray merged = group != null ? group.optJSONArray("data") : null;
        // If the first page has no group or no data array, it comes back unchanged and the other
        // pages are dropped.
        if (merged == null) return first;
        for (int p = 1; p < pages.size(); p++) {
            JSONObject pageGroup = pages.get(p).optJSONObject(resultKey);
            JSONArray data = pageGroup != null ? pageGroup.optJSONArray("data") : null;
            // Later pages that lack the group or its data array are skipped.
            if (data == null) continue;
            for (int i = 0; i < data.length(); i++) {
                // Items are appended to the first page's own array, so the caller's first page
                // changes too. Pages of 2 and 3 items leave it holding 5, in page order.
                merged.put(data.opt(i));
            }
        }
        return first;
    }
}
