/*
 * Receives the result of the current-conditions request started by FavoritePlaceLoadTask and
 * stores the Condition in the shared FavoritePlaceData. Success and error both count the shared
 * latch down once, so the waiting task always wakes; an error leaves condition null, which the
 * info window shows as "Location not found".
 */
package com.bradanor.velocityweather.Map.Layers.FavoritePlaces;

import android.support.annotation.NonNull;

import com.bradanor.velocityweather.Core.APICallback;
import com.bradanor.velocityweather.Core.Models.Observation.Condition;

import java.util.concurrent.CountDownLatch;

final class ConditionCallback implements APICallback {
    final FavoritePlaceLoadTask loader;
    final FavoritePlacesLayer.FavoritePlaceData data;
    final CountDownLatch latch;

    ConditionCallback(FavoritePlaceLoadTask loader, FavoritePlacesLayer.FavoritePlaceData data, CountDownLatch latch) {
        this.loader = loader;
        this.data = data;
        this.latch = latch;
    }

    @Override
    public final void onResponse(@NonNull Object response) {
        Condition condition = (Condition) response;
        this.data.condition = condition;
        this.latch.countDown();
    }

    @Override
    public final void onError(@NonNull Error error) {
        this.latch.countDown();
    }
}
