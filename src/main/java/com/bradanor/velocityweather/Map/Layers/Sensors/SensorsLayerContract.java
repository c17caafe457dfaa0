/*
 * Declares a loader that delivers stations through a callback, which gets either a station array
 * or a no-data signal.
 */
package com.bradanor.velocityweather.Map.Layers.Sensors;

import android.support.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.StationArray;

public interface SensorsLayerContract
{
    interface Loader
    {
        void getStations(@NonNull LoadStationsCallback callback);
    }

    interface LoadStationsCallback
    {
        void onStationsLoaded(@NonNull StationArray stations);
        void onDataNotAvailable();
    }
}
