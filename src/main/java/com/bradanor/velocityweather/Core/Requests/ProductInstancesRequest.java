/*
 * Lists the available instances of one product and config from
 * meta/tiles/product-instances/code/config. A positive limit is sent as a query parameter and is
 * also given to the parser. The parser also receives the minimum number of generated instances.
 * The parsed array goes to the callback only when it is non-empty; otherwise the callback gets an
 * error.
 */
package com.bradanor.velocityweather.Core.Requests;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import com.bradanor.velocityweather.Core.APICallback;
import com.bradanor.velocityweather.Core.APIParameters;
import com.bradanor.velocityweather.Core.Client.Operations.JSONArrayOperation;
import com.bradanor.velocityweather.Core.Models.ProductInstanceArray;
import com.bradanor.velocityweather.Core.Parsers.Miscellaneous.ProductInstanceParser;
import com.bradanor.velocityweather.Utilities.Preconditions;

import org.json.JSONArray;

public class ProductInstancesRequest extends APIProductRequest {
    @NonNull private ProductInstanceParser productInstanceParser;
    @NonNull private JSONArrayOperation jsonArrayOperation;

    /**
     * Produces a ProductInstancesRequest
     *
     * @param code product code
     * @param config product config
     * @param limit max amount of instances
     * @param minAmountOfGeneratedInstances minimum amount of valid_times
     */
    public ProductInstancesRequest(@NonNull String code, @NonNull String config, @IntRange(from = 0) int limit, int minAmountOfGeneratedInstances) {
        // A limit of 0 sends no parameters, so the server's own default applies, while a limit of
        // 5 adds limit=5.
        super("meta/tiles/product-instances/" + code + "/" + config, limit == 0 ? new APIParameters() : new APIParameters("limit", String.valueOf(limit)));

        productInstanceParser = new ProductInstanceParser(minAmountOfGeneratedInstances, limit);
        jsonArrayOperation = new JSONArrayOperation();
    }

    public ProductInstancesRequest(@NonNull String code, @NonNull String config, @IntRange(from = 0) int limit) {
        // Passing 0 for the minimum means no minimum number of generated instances is required.
        this(code, config, limit, 0);
    }

    public ProductInstancesRequest(@NonNull String code, @NonNull String config) {
        // Both values default to 0, which means no limit and no minimum.
        this(code, config, 0, 0);
    }

    @Override
    public void onCancel() {
        jsonArrayOperation.cancel();
    }

    /**
     * Perform an asynchronous request against the server.
     *
     * @param callback callback to execute after completion
     */
    public void executeAsync(@NonNull final APICallback<ProductInstanceArray> callback) {
        Preconditions.checkNotNull(callback, "callback cannot be null");

        jsonArrayOperation.executeAsync(getUrl(), new APICallback<JSONArray>() {
            @Override
            public void onResponse(@NonNull JSONArray jsonArray) {
                ProductInstanceArray productInstances = productInstanceParser.parse(jsonArray);

                // An empty array is treated as a failure just like null, so a successful callback
                // always gets at least one instance.
                if(productInstances == null || productInstances.isEmpty()) {
                    handleError(callback, new Error("Parser return null or empty array"));
                    return;
                }

                handleResult(callback, productInstances);
            }

            @Override
            public void onError(@NonNull Error error) {
                handleError(callback, error);
            }
        });
    }
}
