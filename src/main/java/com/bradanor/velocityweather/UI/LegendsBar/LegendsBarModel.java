/*
 * Loads legends for the legends bar, answering repeats from a small in-memory cache and otherwise
 * queuing a LegendRequestTask on the shared worker thread. Cached or not, the callback runs later
 * on the main thread, never inside getLegend itself.
 */
package com.bradanor.velocityweather.UI.LegendsBar;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.util.LruCache;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.Legend;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LegendsBarModel implements LegendsBarContract.Model {

    /**
     * One thread shared by every model, so uncached requests run one at a time in submission order.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(1);
    /**
     * Holds up to 10 legends by entry count and evicts the least recently used; package-visible so
     * LegendRequestTask can fill it.
     */
    LruCache<String, Legend> legendCache = new LruCache<>(10);

    @Override
    public void getLegend(final @NonNull String code, final @NonNull String config, final @NonNull LegendsBarContract.LegendLoaderCallback callback) {

        Preconditions.checkNotNull(code, "code cannot be null");
        Preconditions.checkNotNull(config, "config cannot be null");
        Preconditions.checkNotNull(callback, "callback cannot be null");

        // Plain concatenation of code and config, so "radar" and "std" give the key "radarstd".
        String key = code + config;
        Legend cached = legendCache.get(key);

        if (cached != null) {
            postLegendLoaded(cached, callback);

        } else {
            //Legend not found in cache, request
            executor.execute(new LegendRequestTask(this, code, config, key, callback));
        }
    }

    static void postLegendLoaded(final Legend legend, final LegendsBarContract.LegendLoaderCallback callback) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> callback.onLegendLoaded(legend));
    }
}
