/*
 * Turns one JSON object into a numeric, text or vector point query, and stamps each result with
 * the query name given at construction. The object's keys alone pick the result type.
 * parseDataItem tests a fixed sequence of key combinations and the first match wins, so the order
 * of the tests decides what an object with overlapping keys becomes. An object that matches none
 * of the combinations yields null.
 */
package com.bradanor.velocityweather.Core.Parsers.PointQuery;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.PointQuery.NumericPointQuery;
import com.bradanor.velocityweather.Core.Models.PointQuery.PointQuery;
import com.bradanor.velocityweather.Core.Models.PointQuery.TextPointQuery;
import com.bradanor.velocityweather.Core.Models.PointQuery.VectorPointQuery;
import com.bradanor.velocityweather.Core.Parsers.Parser;

import org.json.JSONObject;

/**
 * Parser that can produce a {@link com.bradanor.velocityweather.Core.Models.PointQuery.PointQuery}
 * object given a JSON object.
 */

public class PointQueryParser extends Parser {

    /**
     * Copied into every query this instance produces; it is fixed per instance, so one parser
     * serves one query name.
     */
    private final String queryName;

    /**
     * Creates a new parser instance with a query name to be assigned to any resulting produced
     * {@link PointQuery}.
     *
     * @param queryName - The query name
     */
    public PointQueryParser(String queryName) {
        this.queryName = queryName;
    }

    @Nullable
    @Override
    protected PointQuery parseDataItem(@NonNull JSONObject item) {
        // The richest numeric form is tested first. {"value":12.5,"units":"mph"} lacks "prefix"
        // and falls through to the next branch. optDouble gives NaN if "value" is not numeric.
        if (item.has("value") && item.has("units") && item.has("prefix")) {
            DataValue numeric = DataValue.build(item.optDouble("value"), item.optString("units"));
            return new NumericPointQuery(queryName, numeric, item.optString("prefix"));
        }
        else if (item.has("value") && item.has("units")) {
            DataValue numeric = DataValue.build(item.optDouble("value"), item.optString("units"));
            return new NumericPointQuery(queryName, numeric);
        }
        else if (item.has("text")) {
            return new TextPointQuery(queryName, item.optString("text"));
        }
        else if (item.has("from_cardinal_direction") && item.has("from_direction") &&
                item.has("magnitude") && item.has("magnitude_units")) {
            String cardinalDirection = item.optString("from_cardinal_direction");
            int direction = item.optInt("from_direction");
            DataValue vectorValue = DataValue.build(item.optDouble("magnitude"), item.optString("magnitude_units"));
            return new VectorPointQuery(queryName, cardinalDirection, direction, vectorValue);
        }
        else if (item.has("to_cardinal_direction") && item.has("to_direction") &&
                item.has("magnitude") && item.has("magnitude_units")) {
            String cardinalDirection = item.optString("to_cardinal_direction");
            int direction = item.optInt("to_direction");
            DataValue vectorValue = DataValue.build(item.optDouble("magnitude"), item.optString("magnitude_units"));
            return new VectorPointQuery(queryName, cardinalDirection, direction, vectorValue);
        }
        else if (item.has("magnitude") && item.has("magnitude_units")) {
            DataValue vectorValue = DataValue.build(item.optDouble("magnitude"), item.optString("magnitude_units"));
            return new VectorPointQuery(queryName, vectorValue);
        }
        else if (item.has("to_cardinal_direction") && item.has("to_direction")) {
            String cardinalDirection = item.optString("to_cardinal_direction");
            int direction = item.optInt("to_direction");
            return new VectorPointQuery(queryName, cardinalDirection, direction);
        }
        else if (item.has("from_cardinal_direction") && item.has("from_direction")) {
            String cardinalDirection = item.optString("from_cardinal_direction");
            int direction = item.optInt("from_direction");
            return new VectorPointQuery(queryName, cardinalDirection, direction);
        }
        else {
            // No recognised key set was found; callers must handle null.
            return null;
        }
    }
}
