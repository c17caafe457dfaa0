/*
 * Blocking GET request built on a Volley RequestFuture.
 */
package com.bradanor.velocityweather.Core.Client.Operations.HTTPClient;

import com.android.volley.toolbox.RequestFuture;

/**
 * GET request the caller waits on with getResponse().
 */
public class HTTPSyncRequest extends HTTPFutureRequest {

    public HTTPSyncRequest(final String url) {
        this(url, RequestFuture.<byte[]>newFuture());
    }

    private HTTPSyncRequest(final String url, final RequestFuture<byte[]> future) {
        super(url, future);
        // Linking the future back to this request lets cancelling the future cancel the request.
        future.setRequest(this);
    }
}
