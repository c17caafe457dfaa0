/*
 * Loads lightning strike data for each frame of a map animation and plays it back, acting as both
 * data source and delegate of DependedAnimation. prepareFrames sends one asynchronous request per
 * frame date, each covering the timestep minutes that end at that date. It stores each result in
 * strikesByFrame, keyed by the date's string form, and reports progress to the listener.
 * updateFrame later clears the presenter's markers and draws the stored list for the requested
 * date. stopAnimation cancels the tracked requests and empties the cache, so frames must be
 * prepared again before the next run.
 */
package com.bradanor.velocityweather.Map.Layers.LightningStrikes;

import android.support.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Observation.LightningStrike;
import com.bradanor.velocityweather.Core.Models.Observation.LightningStrikeArray;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Map.Animation.Animation;
import com.bradanor.velocityweather.Map.Animation.DependedAnimation;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class LightningStrikesAnimation
        implements DependedAnimation.DependendAnimationDataSource, DependedAnimation.DependendAnimationDelegate
{
    /**
     * Keyed by Date.toString(), so updateFrame finds a frame only when it is given a Date that
     * prints the same text. Two frame dates within the same second would share one entry.
     */
    private HashMap<String, List<LightningStrike>> strikesByFrame = new HashMap<>();
    private VisibleRegion region;
    private LightningStrikesContract.Presenter presenter;
    private float timestep;
    /**
     * Keeps every request issued by prepareFrames so that stopAnimation can cancel them together.
     */
    private RequestTracker requestTracker;

    public LightningStrikesAnimation(LightningStrikesContract.Presenter presenter,
                                     VisibleRegion region,
                                     float timestep)
    {
        this.presenter = presenter;
        this.region = region;
        this.timestep = timestep;
        this.requestTracker = new RequestTracker();
    }

    @Override
    public void prepareAnimation()
    {

    }

    @Override
    public boolean isFrameExist(Date date)
    {
        // Every date is reported as present, even if its request failed; such a frame just draws
        // nothing in updateFrame.
        return true;
    }

    @Override
    public void prepareFrames(@NonNull List<Date> frames, DependedAnimation.DependendAnimationDataSource.OnFrameLoadedListener listener)
    {
        Preconditions.checkNotNull(listener);

        VisibleRegion region = this.region;
        int framesCount = frames.size();
        final AtomicInteger loadedFramesCount = new AtomicInteger(0);

        for (final Date date : frames)
        {
            // The window ends at the frame date and starts timestep minutes earlier: with timestep
            // 15 it starts 15 × 60 × 1000 = 900,000 ms before the frame.
            Date thenDate = new Date(date.getTime() - (long) (1000.0f * 60.0f * timestep));
            requestTracker.loadStrikes(region, thenDate, date, new LightningStrikesContract.LoadLightningStrikesCallback()
            {
                public void onDataNotAvailable()
                {
                    // A frame without data still counts as loaded; it shows no strikes.
                    listener.onFrameLoaded(loadedFramesCount.incrementAndGet(), framesCount);
                }

                public void onLightningStrikesLoaded(List<LightningStrike> strikes)
                {
                    strikesByFrame.put(date.toString(), strikes);
                    // Responses may arrive in any order, so the count is not a frame index.
                    listener.onFrameLoaded(loadedFramesCount.incrementAndGet(), framesCount);
                }
            });
        }
    }

    @Override
    public void startAnimation()
    {
        // Clears the strikes the presenter was showing, such as the layer's live strikes, before
        // the first frame is drawn.
        presenter.removeLightningStrikes();
    }

    @Override
    public void stopAnimation()
    {
        // After this call, frames already cached are gone and updateFrame draws nothing until
        // prepareFrames runs again.
        requestTracker.cancelAll();
        strikesByFrame.clear();
    }

    @Override
    public void updateFrame(Animation animation, Date date)
    {
        // Markers are cleared first, so a frame with no cached list, or an empty list, leaves the
        // map without strikes.
        presenter.removeLightningStrikes();
        List<LightningStrike> strikes = strikesByFrame.get(date.toString());
        if (strikes != null && strikes.size() > 0)
        {
            presenter.presentLightningStrikes(strikes);
        }
    }

    /**
     * Unlike LightningStrikesLoader, it does not cancel earlier requests when a new one starts, so
     * all frame requests run at the same time.
     */
    private final class RequestTracker
    {
        private List<TextProductRequest<LightningStrikeArray>> requests = new ArrayList<>();

        final void loadStrikes(@NonNull final VisibleRegion region,
                               @NonNull Date from,
                               @NonNull Date to,
                               @NonNull final LightningStrikesContract.LoadLightningStrikesCallback callback)
        {
            // The query area is the box between the visible region's far-left and near-right
            // corners.
            TextProductRequest<LightningStrikeArray> request =
                    VelocityWeatherAPI.observation().getLightningStrikes(region.farLeft, region.nearRight, from, to);
            request.executeAsync(new UIThreadAPICallback<LightningStrikeArray>()
            {
                @Override
                public void onResponse(@NonNull LightningStrikeArray response)
                {
                    // The response array is passed on directly as the frame's list of strikes.
                    callback.onLightningStrikesLoaded(response);
                }

                @Override
                public void onError(@NonNull Error error)
                {
                    callback.onDataNotAvailable();
                }
            });
            this.requests.add(request);
        }

        final void cancelAll()
        {
            for (TextProductRequest<LightningStrikeArray> request : this.requests)
            {
                request.cancel();
            }
        }
    }
}
