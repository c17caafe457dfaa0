/*
 * Asks asynchronously for the product instances a WMS animation makes frames of. The callback
 * receives the instances with a key, or a report that no data is available; cancel ends the
 * request.
 */
package com.bradanor.velocityweather.Map.Animation;

import com.bradanor.velocityweather.Core.Models.ProductInstance;

import java.util.List;

/**
 * Supplies the product instances a WMSAnimation makes frames of.
 */
public interface WMSProductInstancesDataSource {
    void requestProductInstances(InstancesCallback callback);

    void cancel();

    interface InstancesCallback {
        void onInstancesLoaded(List<ProductInstance> instances, String key);

        void onDataNotAvailable();
    }
}
