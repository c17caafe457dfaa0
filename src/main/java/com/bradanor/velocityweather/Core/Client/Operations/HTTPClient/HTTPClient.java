/*
 * Lazily creates one process-wide Volley request queue and lets callers add requests to it or
 * cancel them.
 */
package com.bradanor.velocityweather.Core.Client.Operations.HTTPClient;

import com.android.volley.ExecutorDelivery;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class HTTPClient {

    private final RequestQueue requestQueue;

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built client to
     * other threads.
     */
    private static volatile HTTPClient instance;

    public static HTTPClient getInstance() {
        if (instance == null) {
            synchronized (HTTPClient.class) {
                if (instance == null) {
                    instance = new HTTPClient();
                }
            }
        }
        return instance;
    }

    private HTTPClient(){
        final NoCache no_cache = new NoCache();
        final BasicNetwork network = new BasicNetwork(new HurlStack());
        final ExecutorService pool = Executors.newCachedThreadPool();
        final ExecutorDelivery delivery = new ExecutorDelivery(pool);
        // The queue has no response cache and 16 network dispatcher threads, and it delivers
        // results on the cached pool instead of the main thread, so listeners run off the UI
        // thread.
        this.requestQueue = new RequestQueue(no_cache, network, 16, delivery);
        // The queue must be started before any queued request is dispatched.
        this.requestQueue.start();
    }

    public final Request performRequest(final Request request) {
        requestQueue.add(request);
        return request;
    }

    public final void cancelAll(){
        this.requestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                // Accepting every request cancels everything in the queue, whichever operation
                // added it.
                return true;
            }
        });
    }
}
