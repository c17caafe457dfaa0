/*
 * Builds a tropical cyclone list from two bundled JSON files instead of a network call, and
 * reports it through the same callback interface a real request uses. executeAsync parses cones
 * and histories separately, merges them by storm name, and calls the callback once, on the calling
 * thread, before it returns. Because the work is already done by then, cancel has nothing to stop.
 */
package com.bradanor.velocityweather.Map.Layers.TropicalCyclones;

import android.support.annotation.NonNull;

import com.bradanor.velocityweather.Core.APICallback;
import com.bradanor.velocityweather.Core.Models.Tropical.TropicalConeForecast;
import com.bradanor.velocityweather.Core.Models.Tropical.TropicalConeForecastArray;
import com.bradanor.velocityweather.Core.Models.Tropical.TropicalCyclone;
import com.bradanor.velocityweather.Core.Models.Tropical.TropicalCycloneArray;
import com.bradanor.velocityweather.Core.Models.Tropical.TropicalHistory;
import com.bradanor.velocityweather.Core.Models.Tropical.TropicalHistoryArray;
import com.bradanor.velocityweather.Core.Parsers.Tropical.TropicalCycloneConeParser;
import com.bradanor.velocityweather.Core.Parsers.Tropical.TropicalCycloneHistoryParser;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Utilities.FileHelper;
import com.bradanor.velocityweather.Utilities.JsonHelper;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class FakeTropicalCycloneProductRequest extends TextProductRequest<TropicalCycloneArray> {

    /**
     * Initializes a product request that reads tropical cyclones from local files.
     *
     * @param maxAge The maximum age of the data; not used.
     */
    public FakeTropicalCycloneProductRequest(int maxAge) {
        // Call the super constructor with the appropriate product name and site ID.
        super("tropicalCyclone", null, new TropicalCycloneConeParser());
    }

    @Override
    public void executeAsync(@NonNull APICallback<TropicalCycloneArray> callback) {
        TropicalCycloneConeParser coneParser = new TropicalCycloneConeParser();
        // The file's top-level JSON is searched recursively for an array under "data"; if none is
        // found, the cone list stays null and the request ends in onError.
        JSONArray jCones = JsonHelper.recursiveArrayForKey(FileHelper.getJSONDataFromFile("FakeTropicalCones.json"), "data");
        TropicalConeForecastArray cones = null;
        if (jCones != null) {
            cones = coneParser.parse(jCones);
        }

        TropicalCycloneHistoryParser historyParser = new TropicalCycloneHistoryParser();
        JSONArray jHistory = JsonHelper.recursiveArrayForKey(FileHelper.getJSONDataFromFile("FakeTropicalHistories.json"), "data");
        TropicalHistoryArray histories = null;
        if (jHistory != null) {
            histories = historyParser.parse(jHistory);
        }
        TropicalCycloneArray parsed = null;
        // Both lists must exist before merging. If either file lacks a data array, or a parser
        // returns null, parsed stays null and the callback gets onError. Two empty lists, by
        // contrast, produce an empty array that is sent to onResponse.
        if (cones != null && histories != null) {
            Preconditions.checkNotNull(cones, "cones cannot be null");
            Preconditions.checkNotNull(histories, "histories cannot be null");

            parsed = new TropicalCycloneArray();
            // Collects the union of storm names in first-seen order: every cone name, then each
            // history name not already listed. Cone names are added without a duplicate check, so
            // a name that appears twice among the cones is merged, and added, twice.
            List<String> names = new ArrayList<>();
            for (TropicalConeForecast cone : cones) {
                names.add(cone.name);
            }
            for (TropicalHistory history : histories) {
                if (!names.contains(history.name)) {
                    names.add(history.name);
                }
            }

            TropicalConeForecast cone;
            TropicalHistory history;
            // Each name becomes one cyclone built from whatever matches it. For example, a name
            // found in both lists gets its history and cone together, and a name found only among
            // histories gets a history-only cyclone.
            for (String name : names) {
                cone = cones.getTropicalConeForecast(name);
                history = histories.getTropicalConeForecast(name);
                if (cone != null && history != null) {
                    parsed.add(new TropicalCyclone(history, cone));
                }
                else if (cone != null) {
                    parsed.add(new TropicalCyclone(cone));
                }
                else if (history != null) {
                    parsed.add(new TropicalCyclone(history));
                }
            }
        }

        if (parsed != null) {
            callback.onResponse(parsed);
        }
        else {
            callback.onError(new Error("Tropical cyclone loading failed"));
        }
    }

    /**
     * executeAsync has already delivered its result before returning, so no work is left to
     * cancel.
     */
    @Override
    public void cancel() {
        // Do nothing.
    }
}
