/*
 * Sends a GET request and delivers its body bytes into a RequestFuture, so a caller can block
 * until the response arrives. The future also serves as the error listener.
 */
package com.bradanor.velocityweather.Core.Client.Operations.HTTPClient;

import android.support.annotation.Nullable;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.RequestFuture;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class HTTPFutureRequest extends com.android.volley.Request<byte[]> {

    private final RequestFuture<byte[]> future;

    public HTTPFutureRequest(final String url, final RequestFuture<byte[]> future) {
        super(Method.GET, url, future);
        this.future = future;
    }

    @Override
    public Request.Priority getPriority() {
        // IMMEDIATE puts this request ahead of lower-priority requests waiting in the queue.
        return Priority.IMMEDIATE;
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        // Keeps the body as raw bytes and leaves conversion to the caller.
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(byte[] response) {
        future.onResponse(response);
    }

    @Nullable
    public Future<byte[]> getFuture() {
        return this.future;
    }

    /**
     * Blocks in get until delivery and returns the bytes. It returns null when the future was
     * cancelled, the wait was interrupted or the request failed.
     */
    @Nullable
    public byte[] getResponse() {
        if(future.isCancelled()){
            return null;
        }
        try {
            return future.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return null;
    }
}
