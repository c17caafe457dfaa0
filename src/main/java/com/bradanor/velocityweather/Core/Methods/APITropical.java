package com.bradanor.velocityweather.Core.Methods;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bradanor.velocityweather.Core.APICallback;
import com.bradanor.velocityweather.Core.APIParameters;
import com.bradanor.velocityweather.Core.Models.Tropical.HurricaneHunterArray;
import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlotArray;
import com.bradanor.velocityweather.Core.Models.Tropical.TropicalConeForecast;
import com.bradanor.velocityweather.Core.Models.Tropical.TropicalConeForecastArray;
import com.bradanor.velocityweather.Core.Models.Tropical.TropicalCyclone;
import com.bradanor.velocityweather.Core.Models.Tropical.TropicalCycloneArray;
import com.bradanor.velocityweather.Core.Models.Tropical.TropicalHistory;
import com.bradanor.velocityweather.Core.Models.Tropical.TropicalHistoryArray;
import com.bradanor.velocityweather.Core.Parsers.Tropical.HurricaneHunterParser;
import com.bradanor.velocityweather.Core.Parsers.Tropical.SpaghettiPlotParser;
import com.bradanor.velocityweather.Core.Parsers.Tropical.TropicalCycloneConeParser;
import com.bradanor.velocityweather.Core.Parsers.Tropical.TropicalCycloneHistoryParser;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.bradanor.velocityweather.Utilities.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Tropical requests.
 */
public class APITropical extends APIBase
{
    /**
     * Gets the hurricane hunters.
     *
     * @param maxAge the max age parameter
     * @return the hurricane hunters
     */
    public TextProductRequest<HurricaneHunterArray> getHurricaneHunters(final @IntRange(from = 0L) int maxAge)
    {
        // The unprefixed variants pass null, which buildPath turns into
        // reports/tropical/<product>/all.json.
        return createHurricaneHunterRequest(null, maxAge);
    }

    /**
     * Gets the Spaghetti plots.
     *
     * @param maxAge the max age parameter
     * @return the Spaghetti plot
     */
    public TextProductRequest<SpaghettiPlotArray> getSpaghettiPlots(final @IntRange(from = 0L) int maxAge)
    {
        return createSpaghettiPlotRequest(null, maxAge);
    }

    /**
     * Gets the tropical histories.
     *
     * @param maxAge the max age parameter
     * @return the tropical histories
     */
    public TextProductRequest<TropicalHistoryArray> getTropicalHistories(final @IntRange(from = 0L) int maxAge)
    {
        return createTropicalHistoryRequest(null, maxAge);
    }

    /**
     * Gets the tropical forecast cones.
     *
     * @param maxAge the max age parameter
     * @return the tropical forecast cones
     */
    public TextProductRequest<TropicalConeForecastArray> getTropicalCones(final @IntRange(from = 0L) int maxAge)
    {
        return createTropicalConeRequest(null, maxAge);
    }

    /**
     * Gets the tropical cyclones.
     *
     * @param maxAge the max age parameter
     * @return the tropical cyclones
     */
    public TextProductRequest<TropicalCycloneArray> getTropicalCyclones(final @IntRange(from = 0L) int maxAge)
    {
        return createTropicalCycloneRequest(null, maxAge);
    }

    /**
     * Gets the US hurricane hunters.
     *
     * @param maxAge the max age parameter
     * @return the hurricane hunters
     */
    public TextProductRequest<HurricaneHunterArray> getUSHurricaneHunters(final @IntRange(from = 0L) int maxAge)
    {
        // "us" becomes an extra path segment, e.g. reports/tropical/hurricane_hunter/us/all.json.
        return createHurricaneHunterRequest("us", maxAge);
    }

    /**
     * Gets the US Spaghetti plots.
     *
     * @param maxAge the max age parameter
     * @return the Spaghetti plot
     */
    public TextProductRequest<SpaghettiPlotArray> getUSSpaghettiPlots(final @IntRange(from = 0L) int maxAge)
    {
        return createSpaghettiPlotRequest("us", maxAge);
    }

    /**
     * Gets the US tropical histories.
     *
     * @param maxAge the max age parameter
     * @return the tropical histories
     */
    public TextProductRequest<TropicalHistoryArray> getUSTropicalHistories(final @IntRange(from = 0L) int maxAge)
    {
        return createTropicalHistoryRequest("us", maxAge);
    }

    /**
     * Gets the US tropical forecast cones.
     *
     * @param maxAge the max age parameter
     * @return the tropical forecast cones
     */
    public TextProductRequest<TropicalConeForecastArray> getUSTropicalCones(final @IntRange(from = 0L) int maxAge)
    {
        return createTropicalConeRequest("us", maxAge);
    }

    /**
     * Gets the US tropical cyclones.
     *
     * @param maxAge the max age parameter
     * @return the tropical cyclones
     */
    public TextProductRequest<TropicalCycloneArray> getUSTropicalCyclones(final @IntRange(from = 0L) int maxAge)
    {
        return createTropicalCycloneRequest("us", maxAge);
    }

    /**
     * Creates the hurricane hunter request.
     *
     * @param prefix the prefix
     * @param maxAge the maximum age
     * @return a TextProductRequest of hurricane hunter reports
     */
    private static TextProductRequest<HurricaneHunterArray> createHurricaneHunterRequest(final String prefix, final @IntRange(from = 0L) int maxAge)
    {
        // A maxAge of 0 is accepted; only negative values throw. Each create method repeats this
        // check because @IntRange is not enforced at run time.
        if (maxAge < 0)
        {
            throw new IllegalArgumentException("maxAge can't be < 0 ");
        }

        String p = buildPath("hurricane_hunter", prefix);
        APIParameters par = new APIParameters();
        par.put("max_age", Integer.toString(maxAge));
        return new TextProductRequest<>(p, par, new HurricaneHunterParser());
    }

    /**
     * Builds the path.
     *
     * @param product the product
     * @param prefix  the prefix
     * @return the string path
     */
    private static String buildPath(final @NonNull String product, final @Nullable String prefix)
    {
        // Callers pass null for the unprefixed path, so this check must treat null as empty.
        // Otherwise string concatenation would put the literal text "null" into the path.
        if (TextUtils.isEmpty(prefix))
        {
            return "reports/tropical/" + product + "/all.json";
        }
        return "reports/tropical/" + product + "/" + prefix + "/all.json";
    }

    /**
     * Creates the spaghetti plot request.
     *
     * @param prefix the prefix
     * @param maxAge the max age
     * @return a TextProductRequest of spaghetti plot reports
     */
    private static TextProductRequest<SpaghettiPlotArray> createSpaghettiPlotRequest(final String prefix, final @IntRange(from = 0L) int maxAge)
    {
        if (maxAge < 0)
        {
            throw new IllegalArgumentException("maxAge can't be < 0 ");
        }

        String p = buildPath("spaghetti_plot", prefix);
        APIParameters par = new APIParameters();
        par.put("max_age", Integer.toString(maxAge));
        return new TextProductRequest<>(p, par, new SpaghettiPlotParser());
    }

    /**
     * Creates the tropical history request.
     *
     * @param prefix the prefix
     * @param maxAge the max age
     * @return a TextProductRequest of tropical history reports
     */
    private static TextProductRequest<TropicalHistoryArray> createTropicalHistoryRequest(final String prefix, final @IntRange(from = 0L) int maxAge)
    {
        if (maxAge < 0)
        {
            throw new IllegalArgumentException("maxAge can't be < 0 ");
        }

        String p = buildPath("tropical_history", prefix);
        APIParameters par = new APIParameters();
        par.put("max_age", Integer.toString(maxAge));
        return new TextProductRequest<>(p, par, new TropicalCycloneHistoryParser());
    }

    /**
     * Creates the tropical cone request.
     *
     * @param prefix the prefix
     * @param maxAge the max age
     * @return a TextProductRequest of cones reports
     */
    private static TextProductRequest<TropicalConeForecastArray> createTropicalConeRequest(final String prefix, final @IntRange(from = 0L) int maxAge)
    {
        if (maxAge < 0)
        {
            throw new IllegalArgumentException("maxAge can't be < 0 ");
        }

        String p = buildPath("cone_forecast", prefix);
        APIParameters par = new APIParameters();
        par.put("max_age", Integer.toString(maxAge));
        return new TextProductRequest<>(p, par, new TropicalCycloneConeParser());
    }

    /**
     * Creates the tropical cyclone request.
     *
     * @param prefix the prefix
     * @param maxAge the maximum age
     * @return A TextProductRequest of TropicalCyclone reports
     */
    private TextProductRequest<TropicalCycloneArray> createTropicalCycloneRequest(final @Nullable String prefix, final @IntRange(from = 0L) int maxAge)
    {
        // This method is not static because TropicalCycloneProductRequest is an inner class and
        // needs an enclosing APITropical instance. Checking here means the cone and history
        // requests built by the constructor never receive a negative maxAge.
        if (maxAge < 0)
        {
            throw new IllegalArgumentException("maxAge can't be < 0 ");
        }

        return new TropicalCycloneProductRequest(prefix, maxAge);
    }

    /**
     * A TextProductRequest for tropical cyclones
     */
    public class TropicalCycloneProductRequest extends TextProductRequest<TropicalCycloneArray>
    {
        /**
         * Instantiates a new TropicalCycloneProductRequest.
         *
         * @param prefix The prefix
         * @param maxAge The maximum age
         */
        public TropicalCycloneProductRequest(String prefix, int maxAge)
        {
            // The path and parser given to super are not used by the overridden executeAsync. That
            // method fetches cones and histories through the two requests below and merges them
            // instead.
            super("tropicalCyclone", null, new TropicalCycloneConeParser());
            // Both sub-requests share one prefix and max_age, so cones and histories are fetched
            // from matching paths with matching parameters.
            coneRequest = createTropicalConeRequest(prefix, maxAge);
            historyRequest = createTropicalHistoryRequest(prefix, maxAge);
        }

        /**
         * The Cone Request.
         */
        final TextProductRequest<TropicalConeForecastArray> coneRequest;

        /**
         * The History Request.
         */
        final TextProductRequest<TropicalHistoryArray> historyRequest;

        /**
         * Collects the results of the cone and history requests and the last error
         * reported by either of them.
         */
        final class ProductResults
        {
            /**
             * The Histories.
             */
            TropicalHistoryArray histories = new TropicalHistoryArray();

            /**
             * The Cones.
             */
            TropicalConeForecastArray cones = new TropicalConeForecastArray();

            /**
             * The Request error.
             */
            Error error;
        }

        @Override
        public void executeAsync(@NonNull final APICallback<TropicalCycloneArray> callback)
        {
            // latch.await blocks until both callbacks have run, so the waiting and merging happen
            // on a new thread. Each executeAsync call starts its own thread.
            Runnable r = () ->
            {
                // Both arrays start empty rather than null, so a failed sub-request leaves its
                // side empty and the merge still runs. error keeps whichever onError ran last, so
                // when both fail only one error is reported.
                final ProductResults results = new ProductResults();
                // There is one count per sub-request. Each callback, success or error, counts down
                // exactly once, so await returns only after both have finished.
                final CountDownLatch latch = new CountDownLatch(2);

                coneRequest.executeAsync(new APICallback<TropicalConeForecastArray>()
                {
                    @Override
                    public void onResponse(@NonNull TropicalConeForecastArray t)
                    {
                        results.cones.addAll(t);
                        latch.countDown();
                    }

                    @Override
                    public void onError(@NonNull Error error)
                    {
                        results.error = error;
                        latch.countDown();
                    }
                });

                historyRequest.executeAsync(new APICallback<TropicalHistoryArray>()
                {
                    @Override
                    public void onResponse(@NonNull TropicalHistoryArray t)
                    {
                        results.histories.addAll(t);
                        latch.countDown();
                    }

                    @Override
                    public void onError(@NonNull Error error)
                    {
                        results.error = error;
                        latch.countDown();
                    }
                });

                try
                {
                    // await has no timeout. If the thread is interrupted, the stack trace is
                    // printed and the merge continues with whatever results have arrived.
                    latch.await();
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }

                TropicalConeForecastArray cones = results.cones;
                TropicalHistoryArray history = results.histories;
                Preconditions.checkNotNull(cones, "cones cannot be null");
                Preconditions.checkNotNull(history, "histories cannot be null");

                TropicalCycloneArray finished = new TropicalCycloneArray();
                List<String> names = new ArrayList<>();
                // Names are collected in order: all cone names first, then the history names not
                // already listed. Cone names are not de-duplicated among themselves, so a repeated
                // cone name is visited twice below.
                for (TropicalConeForecast cone : cones)
                {
                    names.add(cone.name);
                }
                for (TropicalHistory h : history)
                {
                    if (!names.contains(h.name))
                    {
                        names.add(h.name);
                    }
                }

                //Iterate through each name and match up the cone to the history
                for (String name : names)
                {
                    // Each name yields one cyclone: cone and history combined when both exist,
                    // otherwise whichever is present. Example: cones {A, B} and histories {B, C}
                    // give names [A, B, C] and cyclones A (cone), B (history and cone), C
                    // (history).
                    TropicalConeForecast cone = cones.getTropicalConeForecast(name);
                    TropicalHistory h = history.getTropicalConeForecast(name);
                    if (cone != null && h != null)
                    {
                        finished.add(new TropicalCyclone(h, cone));
                    }
                    else if (cone != null)
                    {
                        finished.add(new TropicalCyclone(cone));
                    }
                    else if (h != null)
                    {
                        finished.add(new TropicalCyclone(h));
                    }
                }

                // An error from either sub-request replaces the whole result. The merged list is
                // passed on only when neither sub-request reported an error.
                if (results.error == null)
                {
                    handleResult(callback, finished);
                }
                else
                {
                    handleError(callback, results.error);
                }
            };
            new Thread(r).start();
        }

        @Override
        public void cancel()
        {
            // executeAsync sends no request of its own, so cancelling the two sub-requests is how
            // this request is cancelled.
            coneRequest.cancel();
            historyRequest.cancel();
        }
    }
}
