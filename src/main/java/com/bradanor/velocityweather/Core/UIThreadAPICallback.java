package com.bradanor.velocityweather.Core;

import android.support.annotation.NonNull;

/**
 * Callback used to receive the response from the server.
 * <p>It will be triggered on the UI thread.
 * Use this callback if your callback will perform UI operations</p>
 * @param <T> Returned object type
 *
 */
public interface UIThreadAPICallback<T> extends APICallback<T> {

    /**
     * {@inheritDoc}
     */
    @Override
    void onResponse(@NonNull T response);

    /**
     * {@inheritDoc}
     */
    @Override
    void onError(@NonNull Error error);
}
