/*
 * Shows tropical spaghetti plots as a map layer. onCreate builds a SpaghettiPlotsPresenter that
 * draws markers and polylines through this layer, then starts a SpaghettiPlotsLoader whose result
 * comes back through onSpaghettiPlotsLoaded or onDataNotAvailable. Camera moves, marker selection
 * and deselection are forwarded to the presenter, which redraws or highlights the plots. Clicks
 * climb from the presenter to onSpaghettiPlotClick and on to the optional client listener. Info
 * windows are built by the adapter from the SpaghettiPlotPoint kept as each marker's tag.
 * onDestroy cancels loading before it releases the presenter.
 */
package com.bradanor.velocityweather.Map.Layers.SpaghettiPlots;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlot;
import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlotModel;
import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlotPoint;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

public final class SpaghettiPlotLayer extends Layer implements SpaghettiPlotsContract.LoadSpaghettiPlotsCallback, SpaghettiPlotsPresenter.OnSpaghettiPlotClickListener
{
    private SpaghettiPlotsPresenter presenter;
    private SpaghettiPlotsContract.Loader loader;

    private @Nullable OnSpaghettiPlotInfoWindowClickListener infoWindowClickListener;
    private @Nullable OnSpaghettiPlotClickListener clickListener;
    private @NonNull SpaghettiPlotsContract.InfoWindowAdapter infoWindowAdapter;

    @Override
    protected final void onCreate(LayerOptions layerOptions)
    {
        // The options must be SpaghettiPlotLayerOptions because the visible-only drawing flag is
        // read from them.
        SpaghettiPlotLayerOptions options = Preconditions.checkInstanceOf(layerOptions, SpaghettiPlotLayerOptions.class);

        // The presenter has to exist before the loader is asked for data, because the load
        // callbacks write straight into it. A loader that answers synchronously would otherwise
        // reach a null presenter.
        presenter = new SpaghettiPlotsPresenter(getContext(), this, getZIndex(), options.isDrawOnlyVisiblePolygons());
        presenter.setOnClickListener(this);

        loader = new SpaghettiPlotsLoader(layerOptions.getMaxAge());
        loader.getSpaghettiPlots(this);

        infoWindowAdapter = new SpaghettiPlotInfoWindowAdapter(getContext());
    }

    @Override
    protected final void onCameraChange(CameraPosition cameraPosition, Projection projection)
    {
        super.onCameraChange(cameraPosition, projection);
        // Every camera change makes the presenter tear down and redraw its plots. With the
        // visible-only option, this is where plots entering or leaving the view get added or
        // dropped.
        presenter.onCameraChange(projection.getVisibleRegion());
    }

    @Override
    protected final void onDestroy()
    {
        // Cancelling comes first so that a late response cannot reach onSpaghettiPlotsLoaded after
        // presenter is set to null below.
        loader.cancel();
        loader = null;
        presenter.setOnClickListener(null);
        // Takes every marker and polyline drawn for the plots off the map before the presenter
        // reference is dropped.
        presenter.removeSpaghettiPlots();
        presenter = null;

        infoWindowClickListener = null;
        clickListener = null;
    }

    @Override
    public final void onSpaghettiPlotsLoaded(@NonNull List<SpaghettiPlot> spaghettiPlots)
    {
        spaghettiPlots = Preconditions.checkNotNull(spaghettiPlots, "spaghettiPlots cannot be null");
        presenter.presentSpaghettiPlots(spaghettiPlots);
    }

    @Override
    public final void onDataNotAvailable()
    {
        // A failed load clears the plots already drawn instead of leaving stale tracks on the map.
        presenter.removeSpaghettiPlots();
    }

    @Override
    public final void onSpaghettiPlotClick(SpaghettiPlot spaghettiPlot, SpaghettiPlotModel spaghettiPlotModel, SpaghettiPlotPoint spaghettiPlotPoint)
    {
        if (this.clickListener != null)
        {
            this.clickListener.onClick(spaghettiPlot, spaghettiPlotModel, spaghettiPlotPoint);
        }
    }

    @Override
    protected final boolean onSelectMarker(@NonNull Marker marker)
    {
        // The presenter highlights each model whose code matches the marker title, ignoring case,
        // and reports the tapped point back through onSpaghettiPlotClick. This method returns true
        // in every case.
        presenter.onSelectMarker(marker);
        if(isUseInfoWindow())
        {
            marker.showInfoWindow();
        }
        return true;
    }

    @Override
    protected final void onDeselectMarker(@NonNull Marker marker)
    {
        presenter.onDeselectMarker(marker);
    }

    @Override
    protected final void onInfoWindowClick(Marker marker)
    {
        // The point is read from the marker's tag, and it reaches the listener only when one has
        // been set.
        SpaghettiPlotPoint spaghettiPlotPoint = presenter.getSpaghettiPlotPoint(marker);
        if (this.infoWindowClickListener != null)
        {
            this.infoWindowClickListener.onInfoWindowClick(spaghettiPlotPoint);
        }
    }

    @Override
    protected final @Nullable View getInfoWindow(Context context, Marker marker)
    {
        SpaghettiPlotPoint spaghettiPlotPoint = presenter.getSpaghettiPlotPoint(marker);
        // Each call builds a fresh view from the current adapter, so a custom adapter set later
        // applies to the next info window shown.
        return this.infoWindowAdapter.getInfoWindow(spaghettiPlotPoint);
    }

    @Override
    protected final @Nullable View getInfoContents(Context context, Marker marker)
    {
        SpaghettiPlotPoint spaghettiPlotPoint = presenter.getSpaghettiPlotPoint(marker);
        return this.infoWindowAdapter.getInfoContents(spaghettiPlotPoint);
    }


    /**
     * Sets a custom info window adapter for the info window.
     * @param adapter the info window adapter
     */
    public final void setInfoWindowAdapter(@NonNull SpaghettiPlotsContract.InfoWindowAdapter adapter)
    {
        adapter = Preconditions.checkNotNull(adapter, "infoWindowAdapter cannot be null");
        this.infoWindowAdapter = adapter;
    }

    /**
     * Sets a listener to be invoked when an info window is clicked.
     * @param listener the listener to set.
     */
    public final void setOnSpaghettiPlotInfoWindowClickListener(@Nullable OnSpaghettiPlotInfoWindowClickListener listener)
    {
        this.infoWindowClickListener = listener;
    }

    /**
     * Sets a listener to be invoked when a spaghetti plot marker is clicked.
     * @param listener the listener to set.
     */
    public final void setOnSpaghettiPlotClickListener(@Nullable OnSpaghettiPlotClickListener listener)
    {
        this.clickListener = listener;
    }

    public interface OnSpaghettiPlotClickListener
    {
        void onClick(SpaghettiPlot spaghettiPlot, SpaghettiPlotModel spaghettiPlotModel, SpaghettiPlotPoint spaghettiPlotPoint);
    }

    public interface OnSpaghettiPlotInfoWindowClickListener
    {
        void onInfoWindowClick(SpaghettiPlotPoint spaghettiPlotPoint);
    }
}
