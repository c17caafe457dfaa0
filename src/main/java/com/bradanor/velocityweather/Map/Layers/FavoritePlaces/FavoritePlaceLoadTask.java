/*
 * Loads the weather data for one favorite place off the UI thread. doInBackground fires the alerts
 * and current-conditions requests together, each with a callback that fills the same
 * FavoritePlaceData and counts down one shared latch, then blocks until both have answered.
 * onPostExecute then hands the filled data to the layer's callback on the UI thread.
 */
package com.bradanor.velocityweather.Map.Layers.FavoritePlaces;

import android.os.AsyncTask;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.Placemark;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;

import java.util.concurrent.CountDownLatch;

final class FavoritePlaceLoadTask extends AsyncTask {
    final FavoritePlacesLayer layer;
    final FavoritePlacesLayer.FavoritePlaceCallback callback;
    final Placemark placemark;

    FavoritePlaceLoadTask(FavoritePlacesLayer layer, FavoritePlacesLayer.FavoritePlaceCallback callback, Placemark placemark) {
        this.layer = layer;
        this.callback = callback;
        this.placemark = placemark;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected final FavoritePlacesLayer.FavoritePlaceData doInBackground(Object[] params) {
        return loadPlaceData();
    }

    @Override
    protected final void onPostExecute(Object o) {
        FavoritePlacesLayer.FavoritePlaceData data = (FavoritePlacesLayer.FavoritePlaceData) o;

        super.onPostExecute(data);

        // A task cancelled by clearing the layer delivers nothing, so no marker appears for a
        // place that was dropped.
        if (callback != null && !isCancelled())
            callback.onPlaceLoaded(data);
    }

    private FavoritePlacesLayer.FavoritePlaceData loadPlaceData() {
        FavoritePlacesLayer.FavoritePlaceData data = layer.new FavoritePlaceData(placemark);
        // A count of 2 gives one count per request, released on either success or error.
        CountDownLatch waitSignal = new CountDownLatch(2);

        VelocityWeatherAPI.nwsAlerts().getAlerts(placemark.coordinate).executeAsync(new AlertsCallback(this, data, waitSignal));
        VelocityWeatherAPI.observation().getMETAR(placemark.coordinate).executeAsync(new ConditionCallback(this, data, waitSignal));

        try {
            // An interrupt ends the wait early, and the task returns whatever has arrived by then.
            waitSignal.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return data;
    }
}
