package com.bradanor.velocityweather.Map.Layers.SpaghettiPlots;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlot;
import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlotPoint;

import java.util.List;

/**
 * Contract between the spaghetti plot layer, its loader and its presenter.
 */
public interface SpaghettiPlotsContract
{
    /**
     * SpaghettiPlotsLoader maps a response to onSpaghettiPlotsLoaded and any request error to
     * onDataNotAvailable.
     */
    interface LoadSpaghettiPlotsCallback
    {
        void onSpaghettiPlotsLoaded(@NonNull List<SpaghettiPlot> spaghettiPlots);
        void onDataNotAvailable();
    }

    /**
     * cancel must tolerate being called when no request is pending, because the layer calls it on
     * destroy.
     */
    interface Loader
    {
        void getSpaghettiPlots(@NonNull LoadSpaghettiPlotsCallback loadSpaghettiPlotsCallback);
        void cancel();
    }

    interface Presenter
    {
        /**
         * Replaces the presented list and redraws it.
         */
        void presentSpaghettiPlots(@NonNull List<SpaghettiPlot> spaghettiPlots);
        /**
         * Removes drawn overlays only, and implementations may keep the list for redrawing.
         */
        void removeSpaghettiPlots();
    }

    /**
     * Interface for rendering info windows for spaghetti plot points, defined as two methods:
     *    {@link #getInfoWindow} and {@link #getInfoContents}.
     *
     * <p>
     * See {@link SpaghettiPlotInfoWindowAdapter} for a reference implementation.
     * </p>
     */
    interface InfoWindowAdapter
    {
        /**
         * Provides custom contents for the default info window frame of an spaghetti plot.
         * <p>The {@link View} returned by {@link #getInfoContents(SpaghettiPlotPoint)} will be used to fill the
         * contents of the default info window frame.</p>
         * @param point the point to which a info window will be rendered.
         * @return the custom info window contents view, or {@code null} for a default info window contents.
         * @see #getInfoWindow(SpaghettiPlotPoint)
         */
        @Nullable View getInfoContents(@NonNull SpaghettiPlotPoint point);

        /**
         * Provides custom rendering for the default info window frame of an spaghetti plot.
         *
         * <p>If it returns null a default window background and frame will be rendered.
         * The contents will be rendered using the view returned by {@link #getInfoContents(SpaghettiPlotPoint)},
         * unless that is also null in which case default rendering will also be used.</p>
         *
         * <p>If it returns a view then no default window background or frame will be rendered. In
         * this case, the window contents must be rendered by this view. The view returned by
         * {@link #getInfoContents(SpaghettiPlotPoint)} will not be used.</p>
         *
         * @param point the point to which info window will be rendered.
         * @return the view to be populated as the info window contents or {@code null} to use default
         * rendering of the frame.
         * @see #getInfoContents(SpaghettiPlotPoint)
         */
        @Nullable View getInfoWindow(@NonNull SpaghettiPlotPoint point);
    }
}
