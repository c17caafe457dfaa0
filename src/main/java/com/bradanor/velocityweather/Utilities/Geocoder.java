/*
 * Wraps the geocode request builder. Both public methods build a request, start it asynchronously
 * through execute and hand it back at once, before any result arrives. The caller hears back
 * through exactly one of the callback's two methods per request.
 */
package com.bradanor.velocityweather.Utilities;

import android.support.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.PlacemarkArray;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.google.android.gms.maps.model.LatLng;

/**
 * Address and coordinate lookups through the geocode requests; results arrive on the main thread.
 */
public final class Geocoder {

    public interface OnGeocodeCompletionCallback {
        void onComplete(PlacemarkArray placemarks);

        void onDataNotAvailable();
    }

    private Geocoder() { }

    public static TextProductRequest<PlacemarkArray> geocodeAddressString(@NonNull String address, @NonNull OnGeocodeCompletionCallback callback) {
        return execute(VelocityWeatherAPI.geocode().getPlacemarks(address), callback);
    }

    public static TextProductRequest<PlacemarkArray> reverseGeocodeCoordinate(@NonNull LatLng coordinate, @NonNull OnGeocodeCompletionCallback callback) {
        return execute(VelocityWeatherAPI.geocode().getPlacemarks(coordinate), callback);
    }

    /**
     * Returns the request it started, so the caller keeps a handle on the call in flight.
     */
    private static TextProductRequest<PlacemarkArray> execute(TextProductRequest<PlacemarkArray> request, final OnGeocodeCompletionCallback callback) {
        request.executeAsync(new UIThreadAPICallback<PlacemarkArray>() {
            @Override
            public void onResponse(@NonNull PlacemarkArray response) {
                callback.onComplete(response);
            }

            @Override
            public void onError(@NonNull Error error) {
                // Every error is reported the same way, and its details are not passed to the
                // callback.
                callback.onDataNotAvailable();
            }
        });
        return request;
    }
}
