/*
 * Runs one HTTP request through the shared HTTPClient queue and turns the raw response bytes into
 * T using the subclass's parseResponse. The async path wraps the callback in success and failure
 * listeners. The sync path parses whatever bytes the request returns. Both paths record the
 * enqueued request so that cancel can stop it.
 */
package com.bradanor.velocityweather.Core.Client.Operations;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.android.volley.Request;
import com.bradanor.velocityweather.Core.APICallback;
import com.bradanor.velocityweather.Core.Client.Operations.HTTPClient.HTTPAsyncRequest;
import com.bradanor.velocityweather.Core.Client.Operations.HTTPClient.HTTPClient;
import com.bradanor.velocityweather.Core.Client.Operations.HTTPClient.HTTPSyncRequest;
import com.bradanor.velocityweather.Utilities.Preconditions;

public abstract class AbstractOperation<T> implements Operation<T> {

    /**
     * Every operation shares the one process-wide client and its request queue.
     */
    @NonNull private HTTPClient client = HTTPClient.getInstance();
    /**
     * Only the most recently performed request is kept, so cancel reaches that one alone; this is
     * null until a request is made.
     */
    @Nullable private Request request;

    public void executeAsync(@NonNull final String url, @NonNull final APICallback<T> callback) {
        Preconditions.checkNotNull(url, "url cannot be null");
        Preconditions.checkNotNull(callback, "callback cannot be null");

        HTTPAsyncRequest httpRequest = new HTTPAsyncRequest(url, response -> {
                    final T parsed = parseResponse(response);
                    // A null parse result is reported as an error instead of being passed on, so
                    // this path never hands null to onResponse.
                    if (parsed != null) {
                        callback.onResponse(parsed);
                    } else {
                        deliverError(callback, "Parse exception");
                    }
                },
                new OperationErrorListener(this, callback));

        request = performRequest(httpRequest);
    }

    @Override
    public @Nullable T executeSync(@NonNull final String url) {
        Preconditions.checkNotNull(url, "url cannot be null");
        HTTPSyncRequest httpRequest = new HTTPSyncRequest(url);
        request = performRequest(httpRequest);
        byte[] response = httpRequest.getResponse();

        return parseResponse(response);
    }

    @Override
    public void cancel() {
        if (request != null) {
            request.cancel();
        }
    }

    @Nullable protected abstract T parseResponse(byte[] response);

    protected Request performRequest(@NonNull final Request request) {
        Preconditions.checkNotNull(request, "request cannot be null");
        return client.performRequest(request);
    }

    /**
     * Wraps the message in a java.lang.Error that is handed to the callback, not thrown;
     * OperationErrorListener uses it too.
     */
    static void deliverError(@NonNull APICallback callback, String errorMessage) {
        callback.onError(new Error(errorMessage));
    }
}
