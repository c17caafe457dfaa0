/*
 * Runs each METAR pin lookup as a MetarPinFetchTask on a new thread and converts the gathered
 * MetarPinRequest into a callback once the task posts it back to the main thread.
 */
package com.bradanor.velocityweather.Map.Layers.MetarPin;

import android.support.annotation.NonNull;

import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;

public class MetarPinLoader implements MetarPinContract.Loader
{

    /**
     * Holds only the most recently started thread, so cancel interrupts that one alone.
     */
    private Thread thread;

    public MetarPinLoader()
    {
    }

    @Override
    public void getMetarPinData(@NonNull LatLng coordinate, @NonNull MetarPinContract.LoadMetarPinDataCallback callback)
    {
        Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
        Preconditions.checkNotNull(callback, "LoadMetarPinDataCallback cannot be null");

        thread = new Thread(new MetarPinFetchTask(this, coordinate, callback));
        thread.start();
    }

    @Override
    public void cancel()
    {
        if (thread != null)
        {
            thread.interrupt();
        }
    }

    /**
     * Succeeds only when both placemark and condition were filled. Alerts are passed through as
     * they are, possibly null.
     */
    static final void deliverResult(MetarPinRequest request, MetarPinContract.LoadMetarPinDataCallback callback)
    {
        if (request.placemark != null && request.condition != null)
        {
            MetarPinData metarPinData = new MetarPinData(request.placemark,
                    request.condition);
            metarPinData.setAlerts(request.alerts);
            callback.onMetarPinDataLoaded(metarPinData);
        }
        else
        {
            callback.onDataNotAvailable();
        }
    }
}
