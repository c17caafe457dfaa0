/*
 * Receives the result of the alerts request started by FavoritePlaceLoadTask and stores the
 * returned AlertArray in the shared FavoritePlaceData. Success and error both count the shared
 * latch down once, so the waiting task wakes even when the request fails; an error leaves alerts
 * null.
 */
package com.bradanor.velocityweather.Map.Layers.FavoritePlaces;

import android.support.annotation.NonNull;

import com.bradanor.velocityweather.Core.APICallback;
import com.bradanor.velocityweather.Core.Models.NWS.AlertArray;

import java.util.concurrent.CountDownLatch;

final class AlertsCallback implements APICallback {
    final FavoritePlaceLoadTask loader;
    final FavoritePlacesLayer.FavoritePlaceData data;
    final CountDownLatch latch;

    AlertsCallback(FavoritePlaceLoadTask loader, FavoritePlacesLayer.FavoritePlaceData data, CountDownLatch latch) {
        this.loader = loader;
        this.data = data;
        this.latch = latch;
    }

    @Override
    public final void onResponse(@NonNull Object response) {
        AlertArray array = (AlertArray) response;
        this.data.alerts = array;
        this.latch.countDown();
    }

    @Override
    public final void onError(@NonNull Error error) {
        this.latch.countDown();
    }
}
