/*
 * Fetches local storm reports for a date range through the observation API and turns the outcome
 * into LoadLSRCallback calls. A response goes to onLSRLoaded, and any error goes to
 * onDataNotAvailable without its details. The request is kept so cancel can stop it.
 */
package com.bradanor.velocityweather.Map.Layers.LSR;

import android.support.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Observation.LocalStormReportArray;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;

import java.util.Date;

public class LSRLoader implements LSRLayerContract.Loader {

    private TextProductRequest<LocalStormReportArray> request;

    public LSRLoader() {

    }

    @Override
    public void getLSRs(@NonNull Date startDate, @NonNull Date endDate, @NonNull final LSRLayerContract.LoadLSRCallback callback) {
        // Each call replaces the stored request, so cancel reaches only the latest one.
        request = VelocityWeatherAPI.observation().getLocalStormReports(startDate, endDate);
        request.executeAsync(new UIThreadAPICallback<LocalStormReportArray>() {
            @Override
            public void onResponse(@NonNull LocalStormReportArray lsrStations) {
                callback.onLSRLoaded(lsrStations);
            }

            @Override
            public void onError(@NonNull Error error) {
                callback.onDataNotAvailable();
            }
        });
    }

    @Override
    public void cancel() {
        // Before the first getLSRs call there is no request, and cancel does nothing.
        if (request != null) {
            request.cancel();
        }
    }
}
