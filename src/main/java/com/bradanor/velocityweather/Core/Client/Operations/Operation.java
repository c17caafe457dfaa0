/*
 * A request that can run with a callback, run synchronously and return a possibly null result, or
 * be cancelled.
 */
package com.bradanor.velocityweather.Core.Client.Operations;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bradanor.velocityweather.Core.APICallback;

public interface Operation<T> {
    void executeAsync(@NonNull String url, @NonNull APICallback<T> callback);
    @Nullable T executeSync(@NonNull String url);
    void cancel();
}
