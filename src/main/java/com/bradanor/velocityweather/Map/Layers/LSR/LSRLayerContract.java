package com.bradanor.velocityweather.Map.Layers.LSR;

import android.support.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Observation.LocalStormReport;

import java.util.Date;
import java.util.List;

/**
 * Separates the layer from its data source, so the loader behind LSRLayer can be replaced.
 */
public interface LSRLayerContract {
    /**
     * Callback for fetching LSRs
     */
    interface LoadLSRCallback {
        /**
         * Called when the LSRs have been properly fetched.
         *
         * @param LSRs The LocalStormReports retrieved from {@link Loader#getLSRs(Date, Date, LoadLSRCallback)}.
         */
        void onLSRLoaded(@NonNull List<LocalStormReport> LSRs);

        /**
         * Called when the loading of the LSRs has failed.
         */
        void onDataNotAvailable();
    }

    /**
     * Loader for fetching LSRs.
     */
    interface Loader {
        /**
         * Gets the LSRs between the specified dates. The {@link LoadLSRCallback} must be invoked if successful.
         *
         * @param start    The start date.
         * @param end      The end date.
         * @param callback The callback to invoke.
         */
        void getLSRs(@NonNull Date start, @NonNull Date end, @NonNull LoadLSRCallback callback);

        /**
         * Cancels any active call.
         */
        void cancel();
    }
}
