package com.bradanor.velocityweather.Core;

import android.support.annotation.NonNull;

/**
 * Callback used to receive the response from the server.
 * @param <T> Returned object type
 */
public interface APICallback<T> {

    /**
     * Called when the request is correctly performed.
     * @param response Response body as defined <i>T</i>
     */
    void onResponse(@NonNull  T response);

    /**
     * Called when the request failed.
     * @param error Error describing the failure.
     */
    void onError(@NonNull Error error);
}
