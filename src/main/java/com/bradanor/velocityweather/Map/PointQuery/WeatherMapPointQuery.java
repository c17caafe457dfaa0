/*
 * Runs the point queries of several map layers at one coordinate and hands the caller one merged
 * result. Each call cancels any query task still running and starts a new task on the thread pool.
 * That task asks every layer, waits until each one has answered, and returns the combined list to
 * the main thread. A result goes to the caller only if its task was not cancelled.
 */
package com.bradanor.velocityweather.Map.PointQuery;

import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.PointQuery.PointQuery;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class WeatherMapPointQuery
{
    /**
     * Holds the most recent task, so at most one request can deliver results at a time.
     */
    private WeatherMapPointQuery.PointQueryTask currentTask;

    public void getPointQueries(@NonNull LatLng coordinate, @NonNull List<Layer> layers, @NonNull WeatherMapPointQueryCallback callback)
    {
        Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
        Preconditions.checkNotNull(layers, "layers cannot be null");
        Preconditions.checkNotNull(callback, "callback cannot be null");

        // Cancelling the older task keeps a slow earlier tap from reporting after a newer one.
        if(currentTask != null)
        {
            currentTask.cancel(true);
            currentTask = null;
        }

        currentTask = new WeatherMapPointQuery.PointQueryTask(coordinate, layers, callback);
        // Runs on the thread pool because queryLayers blocks while it waits.
        currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    final class PointQueryTask extends AsyncTask<Void, Void, List<PointQuery>>
    {
        private final List<Layer> layers;
        private final LatLng coordinate;
        private final WeatherMapPointQueryCallback callback;

        public PointQueryTask(LatLng coordinate, List<Layer> layers, WeatherMapPointQueryCallback callback){
            this.layers = layers;
            this.coordinate = coordinate;
            this.callback = callback;
        }

        @Override
        protected final List<PointQuery> doInBackground(Void... voids)
        {
            return queryLayers();
        }

        @Override
        protected final void onPostExecute(List<PointQuery> result)
        {
            super.onPostExecute(result);

            // A cancelled task delivers nothing, so the caller never hears about a request that
            // was replaced by a newer one.
            if(!isCancelled())
            {
                // An empty result includes the cases where there are no layers or no layer
                // returned anything; each of these is reported as no data.
                if(!result.isEmpty())
                {
                    callback.onPointQueriesLoaded(result);
                }
                else
                {
                    callback.onDataNotAvailable();
                }
            }
        }

        // Queries every layer and blocks until each one has answered
        private List<PointQuery> queryLayers(){
            final List<PointQuery> pointQueries = new ArrayList<>();
            // One count per layer. With no layers the count is zero and await returns at once with
            // an empty list.
            final CountDownLatch latch = new CountDownLatch(this.layers.size());

            for (final Layer layer : this.layers){
                layer.getPointQuery(coordinate, new PointQueryContract.Callback() {
                    @Override
                    public void onPointQueriesLoaded(@NonNull List<PointQuery> preFetchedPointQueries) {
                        // One call per layer counts down the latch whether that layer had data or
                        // not.
                        pointQueries.addAll(preFetchedPointQueries);
                        latch.countDown();
                    }

                    @Override
                    public void onDataNotAvailable() {
                        latch.countDown();
                    }
                });
            }

            try {
                // Blocks this background thread until every layer has called back once; a layer
                // that never answers keeps the task waiting.
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return pointQueries;
        }
    }

    public interface WeatherMapPointQueryCallback
    {
        void onPointQueriesLoaded(List<PointQuery> pointQueries);
        void onDataNotAvailable();
    }

}
