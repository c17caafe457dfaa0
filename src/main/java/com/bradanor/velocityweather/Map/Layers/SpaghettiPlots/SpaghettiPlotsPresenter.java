/*
 * Keeps the full list of loaded plots and draws them as a set of SpaghettiPlotPresenter children.
 * refreshPlots removes every child and creates fresh ones, either for all plots or only for plots
 * whose bounds intersect the layer's visible region. It runs for each new data list and on each
 * camera change. Marker selection and deselection go to every child. Model clicks come back
 * through onSpaghettiPlotModelClick, which adds the plot before the click reaches the layer's
 * listener.
 */
package com.bradanor.velocityweather.Map.Layers.SpaghettiPlots;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlot;
import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlotModel;
import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlotPoint;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Utilities.MapHelper;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

public class SpaghettiPlotsPresenter implements SpaghettiPlotPresenter.OnSpaghettiPlotModelClickListener, SpaghettiPlotsContract.Presenter
{
    private float zIndex = 0;
    private boolean onlyVisiblePolygons;

    /**
     * Holds the last list given to presentSpaghettiPlots so that camera moves can redraw without
     * loading again. It starts empty, so a refresh before any data arrives draws nothing.
     */
    @NonNull private List<SpaghettiPlot> plots = new ArrayList<>();
    /**
     * Rebuilt from scratch on every refresh.
     */
    private List<SpaghettiPlotPresenter> presenters = new ArrayList<>();
    private @Nullable
    OnSpaghettiPlotClickListener clickListener;

    private Context context;
    private Layer layer;

    public interface OnSpaghettiPlotClickListener
    {
        void onSpaghettiPlotClick(SpaghettiPlot spaghettiPlot, SpaghettiPlotModel spaghettiPlotModel, SpaghettiPlotPoint spaghettiPlotPoint);
    }

    public SpaghettiPlotsPresenter(Context context, Layer layer, float zIndex, boolean onlyVisiblePolygons)
    {
        super();
        this.context = context;
        this.layer = layer;
        this.zIndex = zIndex;
        this.onlyVisiblePolygons = onlyVisiblePolygons;
    }

    protected void onCameraChange(VisibleRegion visibleRegion)
    {
        // The redraw reads the current bounds from the layer itself in refreshPlots.
        refreshPlots();
    }

    /**
     * @inheritDoc
     */
    @Override
    public void presentSpaghettiPlots(@NonNull List<SpaghettiPlot> spaghettiPlots)
    {
        this.plots = Preconditions.checkNotNull(spaghettiPlots, "spaghettiPlots cannot be null");
        refreshPlots();
    }

    private void refreshPlots()
    {
        // Clearing first ensures no plot is drawn twice. The cost is that every refresh removes
        // and re-adds all markers and polylines.
        removeSpaghettiPlots();

        if (onlyVisiblePolygons)
        {
            List<SpaghettiPlot> spaghettiPlots = plots;
            LatLngBounds visibleRegionBounds = layer.getVisibleRegionBounds();

            spaghettiPlots = Preconditions.checkNotNull(spaghettiPlots, "spaghettiPlots cannot be null");
            for (SpaghettiPlot spaghettiPlot : spaghettiPlots)
            {
                // A plot whose bounds do not overlap the view stays undrawn until a later camera
                // change brings it into view.
                if (MapHelper.intersects(visibleRegionBounds, spaghettiPlot.bounds))
                {
                    addPlot(spaghettiPlot);
                }
            }

        }
        else
        {
            List<SpaghettiPlot> spaghettiPlots = plots;
            spaghettiPlots = Preconditions.checkNotNull(spaghettiPlots, "spaghettiPlots cannot be null");
            for (SpaghettiPlot spaghettiPlot : spaghettiPlots)
            {
                addPlot(spaghettiPlot);
            }
        }
    }

    private void addPlot(SpaghettiPlot spaghettiPlot)
    {
        // Each child shares this presenter's context, layer and z-index. The click listener is
        // attached before drawing, just as in SpaghettiPlotPresenter.
        SpaghettiPlotPresenter spaghettiPlotPresenter = new SpaghettiPlotPresenter(context, layer, zIndex);
        spaghettiPlotPresenter.setOnModelClickListener(this);
        spaghettiPlotPresenter.presentSpaghettiPlot(spaghettiPlot);
        presenters.add(spaghettiPlotPresenter);
    }

    @Override
    public void removeSpaghettiPlots()
    {
        for(SpaghettiPlotPresenter plotPresenter : presenters)
        {
            // The listener is detached before removal, so a discarded child cannot forward clicks
            // after a refresh.
            plotPresenter.setOnModelClickListener(null);
            plotPresenter.removeSpaghettiPlot();
        }
        presenters.clear();
    }

    @Override
    public void onSpaghettiPlotModelClick(SpaghettiPlotPresenter spaghettiPlotPresenter, SpaghettiPlotModel spaghettiPlotModel, SpaghettiPlotPoint spaghettiPlotPoint)
    {
        if (this.clickListener != null)
        {
            // The plot comes from the child that reported the click, and the click is dropped when
            // no listener is set.
            this.clickListener.onSpaghettiPlotClick(spaghettiPlotPresenter.getSpaghettiPlot(), spaghettiPlotModel, spaghettiPlotPoint);
        }
    }

    protected void onSelectMarker(Marker marker)
    {
        for(SpaghettiPlotPresenter plotPresenter : presenters)
        {
            // Selection is broadcast to every child, and the model presenters beneath them decide
            // by marker title whether it concerns them.
            plotPresenter.selectMarker(marker);
        }
    }

    protected void onDeselectMarker(@NonNull Marker marker)
    {
        for(SpaghettiPlotPresenter plotPresenter : presenters)
        {
            plotPresenter.deselectMarker(marker);
        }
    }

    public SpaghettiPlotPoint getSpaghettiPlotPoint(Marker marker)
    {
        // The cast relies on every marker created by the model presenters carrying its
        // SpaghettiPlotPoint as its tag.
        return (SpaghettiPlotPoint) marker.getTag();
    }

    public void setOnClickListener(OnSpaghettiPlotClickListener listener)
    {
        clickListener = listener;
    }
}
