/*
 * Declares how the pin layer asks for weather data at a coordinate: a loader that can be
 * cancelled, and a callback that receives the data or a failure.
 */
package com.bradanor.velocityweather.Map.Layers.MetarPin;

import android.support.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;

public interface MetarPinContract
{
    interface LoadMetarPinDataCallback
    {
        void onMetarPinDataLoaded(@NonNull MetarPinData data);

        void onDataNotAvailable();
    }

    interface Loader
    {
        void getMetarPinData(@NonNull LatLng coordinate, @NonNull MetarPinContract.LoadMetarPinDataCallback callback);

        void cancel();
    }
}
