/*
 * Fetches a possibly paginated JSON result. The first page's meta block gives a page count and a
 * from value. The remaining pages are fetched in parallel and awaited on a latch, and the pages
 * are then merged under the first page's top-level key. Every page runs as its own
 * JSONObjectOperation, registered so that cancel can stop them all.
 */
package com.bradanor.velocityweather.Core.Client.Operations;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bradanor.velocityweather.Core.APICallback;
import com.bradanor.velocityweather.Utilities.JsonHelper;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

public class TextProductOperation {

    /**
     * Synchronized because pages are added from callback threads while cancel iterates over the
     * list.
     */
    private final List<AbstractOperation> operations = Collections.synchronizedList(new ArrayList<>());
    private CountDownLatch latch;
    boolean cancelled = false;

    public TextProductOperation() { }

    public void executeAsync(@NonNull final String url, @NonNull final APICallback<JSONObject> callback) {
        Preconditions.checkNotEmpty(url, "url cannot be null");
        Preconditions.checkNotNull(callback, "callback cannot be null");

        cancelled = false;

        requestPage(url, 0, null, new APICallback<JSONObject>() {

            @Override
            public void onResponse(@NonNull JSONObject result) {
                JSONObject meta = JsonHelper.recursiveObjectForKey(result, "meta");
                if (meta == null) {
                    deliverResult(callback, result);
                    return;
                }
                final int pages = meta.optInt("pages");
                final String from = meta.optString("from");
                // With no page count or no from value, the first response is the whole result.
                if (pages == 0 || TextUtils.isEmpty(from)) {
                    deliverResult(callback, result);
                    return;
                }

                // The first top-level key of the first page becomes the key that all pages are
                // merged under.
                String resultKey = result.keys().next();
                // This runs on the thread delivering the first response and blocks there until the
                // other pages finish.
                List<JSONObject> merge = requestPages(url, pages, from);

                List<JSONObject> reqs = new ArrayList<JSONObject>();
                reqs.add(result);
                reqs.addAll(merge);
                JSONObject finalValue = JsonHelper.mergeDataPages(reqs, resultKey);

                deliverResult(callback, finalValue);
            }

            @Override
            public void onError(@NonNull Error error) {
                if (!cancelled) {
                    callback.onError(new Error("requestPage returned null"));
                }
            }
        });
    }

    final List<JSONObject> requestPages(final String url, final int pages, final String from) {
        final List<JSONObject> merge = new ArrayList<JSONObject>();
        // One count per remaining page: with pages = 3 the latch starts at 2 and pages 2 and 3 are
        // requested; with pages = 1 it starts at 0 and await returns at once.
        latch = new CountDownLatch(pages - 1);
        for (int pageRequest = 2; pageRequest < pages + 1; pageRequest++) {
            requestPage(url, pageRequest, from, new APICallback<JSONObject>() {
                @Override
                public void onResponse(@NonNull JSONObject result) {
                    merge.add(result);
                    latch.countDown();
                }

                @Override
                public void onError(@NonNull Error error) {
                    // A failed page still counts down, so it is left out of the merge instead of
                    // blocking the wait.
                    latch.countDown();
                }
            });
        }

        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Pages appear in the order their responses arrived, not in page order.
        return merge;
    }

    private void requestPage(final String url, final int page, String from, final APICallback<JSONObject> callback) {
        // Parameters are appended with &, so url must already carry a query string: a url ending
        // in ?q=x with page 2 and from abc gives ?q=x&page=2&from=abc, while page 0 and a null
        // from leave url unchanged.
        String reqUrl = page > 0 ? url + "&page=" + Integer.toString(page) : url;
        reqUrl = from != null ? reqUrl + "&from=" + from : reqUrl;
        JSONObjectOperation textProductRequest = new JSONObjectOperation();
        synchronized (operations) {
            operations.add(textProductRequest);
        }
        textProductRequest.executeAsync(reqUrl, callback);
    }

    public void cancel() {
        cancelled = true;
        synchronized (operations) {
            for (AbstractOperation op : operations) {
                op.cancel();
            }
        }
        if (latch != null) {
            // Counting down to zero releases any requestPages call waiting in await.
            while (latch.getCount() > 0) {
                latch.countDown();
            }
        }
    }

    final void deliverResult(APICallback<JSONObject> callback, JSONObject result) {
        if (cancelled) {
            return;
        }
        callback.onResponse(result);
    }
}
