/*
 * Fetches the available time instances for one product and configuration from the network and
 * hands the result to callbacks. Both request methods build a ProductInstancesRequest from the
 * current limit and maximum age, run it asynchronously through a UIThreadAPICallback, and record
 * it in a shared list. cancel stops every recorded request and empties the list. The setters only
 * affect requests made after they are called.
 */
package com.bradanor.velocityweather.Map.Layers.TileProductLayer;

import android.support.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.ProductInstance;
import com.bradanor.velocityweather.Core.Models.ProductInstanceArray;
import com.bradanor.velocityweather.Core.Requests.ProductInstancesRequest;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;
import com.bradanor.velocityweather.Map.Animation.WMSProductInstancesDataSource;
import com.bradanor.velocityweather.Utilities.CollectionUtils;
import com.bradanor.velocityweather.Utilities.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TileProductInstancesLoader implements WMSProductInstancesDataSource {

    private final String productCode;
    private final String productConfig;
    private int maxAge;
    private int instancesLimit;

    /**
     * Synchronized because requests are added and cancelled through separate calls; the list grows
     * with each request and is only emptied by cancel.
     */
    private final List<ProductInstancesRequest> requests = Collections.synchronizedList(new ArrayList<ProductInstancesRequest>());

    public TileProductInstancesLoader(String productCode, String productConfig, int limit, int maxAge) {
        this.productCode = productCode;
        this.productConfig = productConfig;
        this.maxAge = maxAge;
        this.instancesLimit = limit;
    }

    @Override
    public void requestProductInstances(final InstancesCallback callback) {
        ProductInstancesRequest request = new ProductInstancesRequest(
                productCode, productConfig, instancesLimit, maxAge);
        request.executeAsync(new UIThreadAPICallback<ProductInstanceArray>() {
            @Override
            public final void onResponse(@NonNull ProductInstanceArray result) {
                Log.v(result.toString());
                // The forecast issued time is read from the response and passed alongside the
                // instances.
                callback.onInstancesLoaded(result, result.getForecastIssuedTime());
            }

            @Override
            public final void onError(@NonNull Error e) {
                Log.e(e.toString());
                callback.onDataNotAvailable();
            }
        });
        requests.add(request);
    }

    public void requestNewestProductInstance(final ProductInstanceCallback callback) {
        // A limit of 1 asks for a single instance, whatever instancesLimit holds.
        final ProductInstancesRequest request = new ProductInstancesRequest(
                productCode, productConfig, 1, maxAge);
        request.executeAsync(new UIThreadAPICallback<ProductInstanceArray>() {
            @Override
            public final void onResponse(@NonNull ProductInstanceArray instances) {
                Log.v(instances.toString());
                // Only the first instance of the response is passed on.
                callback.onInstanceLoaded(CollectionUtils.getFirst(instances), instances.getForecastIssuedTime());
            }

            @Override
            public final void onError(@NonNull Error e) {
                Log.e(e.toString());
                callback.onDataNotAvailable();
            }
        });
        requests.add(request);
    }

    @Override
    public void cancel() {
        // Iterating a synchronizedList needs a manual lock on the list itself, otherwise an add
        // during the loop could make it fail.
        synchronized (requests) {
            for (ProductInstancesRequest i : requests) {
                i.cancel();
            }
        }
        requests.clear();
    }

    public void setMaxAge(int maxAge) {
        this.maxAge = maxAge;
    }

    public void setInstancesLimit(int instancesLimit) {
        this.instancesLimit = instancesLimit;
    }

    /**
     * Receives the result of requestNewestProductInstance: either one instance with its forecast
     * issued time, or a notice that the request failed.
     */
    public interface ProductInstanceCallback {
        void onInstanceLoaded(ProductInstance instance, String forecastIssuedTime);

        void onDataNotAvailable();
    }

}
