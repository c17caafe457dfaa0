/*
 * Reads a list of product times from API JSON and returns a ProductInstanceArray limited by a time
 * window and a maximum count fixed at construction. parse inspects the first element to choose
 * between two formats. One is a list of objects, each with time and created; the other is a single
 * three-key object holding a valid_times array and a reference time. Each format has its own
 * helper that drops unreadable entries, applies the window and trims to maxCount. Both helpers
 * read the clock once per call, so results depend on when parse runs.
 */
package com.bradanor.velocityweather.Core.Parsers.Miscellaneous;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.ProductInstance;
import com.bradanor.velocityweather.Core.Models.ProductInstanceArray;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * Purpose: Parsing productInstance object (Array) from API JSON
 */
@SuppressWarnings("WeakerAccess")
public class ProductInstanceParser  {
    /**
     * Upper bound on the number of returned entries; zero or a negative value disables trimming.
     */
    private final int maxCount;
    /**
     * Half-width of the window around now, in hours; zero disables the time check.
     */
    private final int windowHours;

    /**
     * This parser will parse ProductInstanceArray's from Json's. It can handle the timed and the valid_times formats.
     *
     * @param windowHours This integer represents either: The number of hours ahead of or behind now the products will be valid for, or zero which indicates the filtering will only be based off the array size.
     *                    If this is zero the windowhours will be ignored and the resulting array will only be trimmed by maxCount.
     *
     * @param maxCount    This is the maximum number of product items to be returned in the resulting array.  A value of zero or less means that
     *                    the resulting array is not trimmed.     */
    public ProductInstanceParser(int windowHours, int maxCount) {
        this.maxCount = maxCount;
        this.windowHours = windowHours;
    } //END ProductInstanceParser CONSTRUCTOR

    /**
     * Parses a timed or valid_times productInstance Array of Jsons. Filters and trims the array based on constructor inputs.
     *
     * @param jsonArray JsonArray of productInstances from API.
     * @return A productInstance array that is filtered by HOURS passed in on constructor and max array size requested.  Any invalid productInstances are skipped and not included in the
     * return data.
     */
    @SuppressWarnings("ConstantConditions")
    @Nullable
    public ProductInstanceArray parse(@NonNull JSONArray jsonArray) {
        Preconditions.checkNotNull(jsonArray, "jsonArray cannot be null");
        // Format detection looks only at the first element. An object with exactly three keys is
        // treated as the valid_times wrapper. Anything else, including an empty array or a first
        // element that is not an object, takes the timed path.
        JSONObject object = jsonArray.optJSONObject(0);
        if (object == null || object.length() != 3) {
            List<ProductInstance> productInstances = parseTimedInstances(jsonArray);
            return new ProductInstanceArray(productInstances);
        } else {
            JSONArray jsonValidTimes = object.optJSONArray("valid_times");
            String time = object.optString("time");
            if (jsonValidTimes != null && time != null) {
                List<ProductInstance> productInstances = parseValidTimes(jsonValidTimes);
                // The wrapper's time string is passed along with the list; the timed path has no
                // such value.
                return new ProductInstanceArray(productInstances, time);
            }
        }
        // Null is reached only when a three-key first object has no valid_times array.
        return null;
    } //END parse()

    @NonNull
    private List<ProductInstance> parseValidTimes(@NonNull JSONArray jsonValidTimes) {
        Preconditions.checkNotNull(jsonValidTimes, "jsonValidTimes cannot be null");
        Date now = new Date();
        // Example: windowHours 6 gives 6 * 3,600,000 = 21,600,000 ms.
        long windowInMilliseconds = ((windowHours) * 60 * 60 * 1000);
        List<ProductInstance> productInstanceList = new ArrayList<>();

        ProductInstance instance;

        for (int i = 0; i < jsonValidTimes.length(); i++) {
            try {
                String time = jsonValidTimes.getString(i);
                // Each valid_times entry is a bare string, so the same value goes to both
                // constructor arguments. A string that fails to parse throws and is skipped by the
                // catch.
                instance = new ProductInstance(time, time);
                // An entry survives only if it lies within the window and is strictly later than
                // now. With now at 12:00 and a 6-hour window, 15:00 is kept and 19:00 is dropped
                // as too far. 10:00 is dropped as past even though it falls within the window.
                if (windowHours != 0 && Math.abs((now.getTime() - instance.date.getTime())) >= windowInMilliseconds) {
                    continue;
                }
                if (instance.date.after(now)) {
                    productInstanceList.add(instance);
                }
            } catch (JSONException | ParseException e) {
                // A bad entry is logged and the loop continues, so one malformed time never fails
                // the whole list.
                e.printStackTrace();
            }
        }
        //Sort oldest to newest
        Collections.sort(productInstanceList, (pi1, pi2) -> pi1.date.compareTo(pi2.date));
        // Sorting before trimming keeps the earliest future times: five kept entries with maxCount
        // 3 return the three soonest. The returned subList is a view of this local list.
        return productInstanceList.subList(0, maxCount > 0 ? Math.min(maxCount, productInstanceList.size()) : productInstanceList.size());
    }

    @NonNull
    private List<ProductInstance> parseTimedInstances(@NonNull JSONArray jsonArray) {
        Preconditions.checkNotNull(jsonArray, "jsonArray cannot be null");
        Date currentTime = new Date();
        long allowableTimeDifference = (windowHours) * 60 * 60 * 1000;
        List<ProductInstance> productInstanceList = new ArrayList<>();

        ProductInstance instance;

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                // Each element must be an object with both time and created strings; otherwise the
                // getters throw and the entry is skipped.
                JSONObject obj = jsonArray.getJSONObject(i);

                String timeStr = obj.getString("time");
                String createdStr = obj.getString("created");

                instance = new ProductInstance(timeStr, createdStr);

                // Unlike the valid_times path, past entries inside the window are also kept,
                // because only the absolute distance from now is tested.
                if (windowHours == 0 || Math.abs((currentTime.getTime() - instance.date.getTime())) < allowableTimeDifference) {
                    productInstanceList.add(instance);
                }
            } catch (JSONException | ParseException e) {
                e.printStackTrace();
            }
        }
        // No sort happens here, so trimming keeps the first maxCount accepted entries in JSON
        // order.
        return productInstanceList.subList(0, maxCount > 0 ? Math.min(maxCount, productInstanceList.size()) : productInstanceList.size());
    }

} //END ProductInstanceParser CLASS
