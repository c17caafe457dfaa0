/*
 * Asks the API for a product's value at one latitude and longitude. The path names the product,
 * config and instance timestamp, and the query carries lat, lon and, when given, valid_time.
 * executeAsync fetches the JSON, parses it with a PointQueryParser bound to the product code, and
 * reports through handleResult or handleError, which skip delivery once the request is canceled.
 */
package com.bradanor.velocityweather.Core.Requests;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bradanor.velocityweather.Core.APICallback;
import com.bradanor.velocityweather.Core.APIParameters;
import com.bradanor.velocityweather.Core.Client.Operations.JSONObjectOperation;
import com.bradanor.velocityweather.Core.Models.PointQuery.PointQuery;
import com.bradanor.velocityweather.Core.Parsers.PointQuery.PointQueryParser;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;

public class PointDataRequest extends APIProductRequest {
    @NonNull private PointQueryParser pointQueryParser;
    @NonNull private JSONObjectOperation jsonObjectOperation;

    /**
     * Produces a PointDataRequest
     *
     * @param productCode product code
     * @param config product config
     * @param timestamp timestamp returned by the product
     * @param dt optional valid time
     * @param coordinate coordinate for retrieval
     */
    public PointDataRequest(@NonNull String productCode, @NonNull String config, @NonNull String timestamp, @Nullable String dt, @NonNull LatLng coordinate) {
        // Java requires the super call to come first, so the path and parameters are built before
        // the null checks below run. Product "p", config "c" and timestamp "t" give point/p/c/t.
        super("point/" + productCode + "/" + config + "/" + timestamp, buildParameters(dt, coordinate));

        Preconditions.checkNotNull(productCode, "productCode cannot be null");
        Preconditions.checkNotNull(config, "productConfig cannot be null");
        Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
        Preconditions.checkNotNull(timestamp, "time cannot be null");

        pointQueryParser = new PointQueryParser(productCode);
        jsonObjectOperation = new JSONObjectOperation();
    }

    private static APIParameters buildParameters(String dt, LatLng coordinate) {
        APIParameters parameters = new APIParameters();
        // Double.toString writes plain decimals such as "40.5" and "-105.25".
        parameters.put("lat", Double.toString(coordinate.latitude));
        parameters.put("lon", Double.toString(coordinate.longitude));

        // TextUtils.isEmpty treats null and "" alike, so neither one adds a valid_time parameter.
        if(!TextUtils.isEmpty(dt)) {
            parameters.put("valid_time", dt);
        }

        return parameters;
    }

    @Override
    public void onCancel() {
        jsonObjectOperation.cancel();
    }

    /**
     * Perform an asynchronous request against the server.
     *
     * @param callback callback to execute after completion
     */
    public void executeAsync(@NonNull final APICallback<PointQuery> callback) {
        Preconditions.checkNotNull(callback, "callback cannot be null");

        jsonObjectOperation.executeAsync(getUrl(), new APICallback<JSONObject>() {
            @Override
            public void onResponse(@NonNull JSONObject jsonObject) {
                // The parser's return type is general, so it is cast to PointQuery here.
                PointQuery pointQuery = (PointQuery) pointQueryParser.parse(jsonObject);

                if(pointQuery != null) {
                    handleResult(callback, pointQuery);
                } else {
                    // A null parse result is reported as an error, so onResponse never receives
                    // null.
                    handleError(callback, new Error("parser returned null"));
                }
            }

            @Override
            public void onError(@NonNull Error error) {
                handleError(callback, error);
            }
        });
    }
}
