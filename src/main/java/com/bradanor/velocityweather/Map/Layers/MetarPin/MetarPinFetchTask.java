/*
 * Gathers three results for one map coordinate on a worker thread: a METAR observation, NWS alerts
 * and a reverse-geocoded placemark. All three requests start at once, and each callback writes its
 * own field of one shared MetarPinRequest and then counts down a latch. The thread blocks on that
 * latch and then posts the filled request to the main thread. There, MetarPinLoader.deliverResult
 * decides between loaded data and data-not-available.
 */
package com.bradanor.velocityweather.Map.Layers.MetarPin;

import android.os.Handler;
import android.os.Looper;

import com.bradanor.velocityweather.Core.APICallback;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.Placemark;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.PlacemarkArray;
import com.bradanor.velocityweather.Core.Models.NWS.AlertArray;
import com.bradanor.velocityweather.Core.Models.Observation.Condition;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Utilities.Geocoder;
import com.google.android.gms.maps.model.LatLng;

import java.util.concurrent.CountDownLatch;

final class MetarPinFetchTask implements Runnable
{
    private final MetarPinLoader loader;
    private final LatLng latLng;
    private final MetarPinContract.LoadMetarPinDataCallback callback;

    @Override
    public final void run()
    {
        final MetarPinLoader request = loader;
        final LatLng finalLatLng = latLng;
        final MetarPinContract.LoadMetarPinDataCallback finalCallBack = callback;
        // The count of three matches the three requests below. Each success and each failure path
        // counts down once, so await returns only after every request has reported, whatever the
        // order.
        final CountDownLatch latch = new CountDownLatch(3);
        // Shared holder the three callbacks fill in. The latch's countDown/await pairing makes
        // their writes visible to this thread once await returns.
        final MetarPinRequest metarPinRequest = new MetarPinRequest(request);
        VelocityWeatherAPI.observation().getMETAR(finalLatLng)
                .executeAsync(new APICallback<Condition>()
                {
                    @Override
                    public final void onResponse(@android.support.annotation.NonNull
                                                         Condition condition)
                    {
                        metarPinRequest.condition = condition;
                        latch.countDown();
                    }

                    @Override
                    public final void onError(@android.support.annotation.NonNull Error error)
                    {
                        // A failed observation leaves condition null, which deliverResult turns
                        // into onDataNotAvailable.
                        latch.countDown();
                    }
                });

        VelocityWeatherAPI.nwsAlerts().getAlerts(finalLatLng)
                .executeAsync(new APICallback<AlertArray>()
                {
                    @Override
                    public final void onResponse(@android.support.annotation.NonNull AlertArray
                                                         alertArray)
                    {
                        metarPinRequest.alerts = alertArray;
                        latch.countDown();
                    }

                    @Override
                    public final void onError(@android.support.annotation.NonNull Error error)
                    {
                        // A failed alerts request leaves alerts null, but delivery still succeeds
                        // when placemark and condition are present.
                        latch.countDown();
                    }
                });

        Geocoder.reverseGeocodeCoordinate(finalLatLng,
                new Geocoder.OnGeocodeCompletionCallback()
                {
                    @Override
                    public final void onComplete(PlacemarkArray placemark)
                    {
                        // Only the first placemark of the array is kept.
                        metarPinRequest.placemark = placemark.get(0);
                        latch.countDown();
                    }

                    @Override
                    public final void onDataNotAvailable()
                    {
                        // Without geocoding, a placemark is built from the coordinate alone, so a
                        // missing place name never by itself prevents a result.
                        metarPinRequest.placemark =
                                Placemark.builder(finalLatLng).build();
                        latch.countDown();
                    }
                });
        try
        {
            // MetarPinLoader.cancel interrupts this wait.
            latch.await();
        }
        catch (InterruptedException e)
        {
            // After an interrupt, the code falls through and posts the request with whatever
            // fields were filled by then. A missing condition or placemark then yields
            // onDataNotAvailable.
            e.printStackTrace();
        }

        // Run the result back to the foreground thread
        new Handler(Looper.getMainLooper())
                .post(() -> MetarPinLoader
                        .deliverResult(metarPinRequest, finalCallBack));
    }

    MetarPinFetchTask(MetarPinLoader loader, LatLng latLng, MetarPinContract.LoadMetarPinDataCallback callback)
    {
        this.loader = loader;
        this.latLng = latLng;
        this.callback = callback;
    }

}
