/*
 * Volley GET request typed on raw bytes. The parse step wraps the body with its cache headers, and
 * delivery passes the body to the listener.
 */
package com.bradanor.velocityweather.Core.Client.Operations.HTTPClient;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * GET request that hands the raw body to its listener.
 */
public class HTTPAsyncRequest extends com.android.volley.Request<byte[]> {

    private final Response.Listener<byte[]> listener;

    public HTTPAsyncRequest(final String url, final Response.Listener<byte[]> listener, final Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        // The parsed cache headers let Volley's cache reuse the body according to the response's
        // freshness rules.
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(byte[] response) {
        listener.onResponse(response);
    }
}
