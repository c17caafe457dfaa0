/*
 * Draws one spaghetti plot by creating a SpaghettiPlotModelPresenter for each of its models and
 * passing marker selection, deselection and removal on to all of them. It registers itself as each
 * model presenter's point listener. It relays those clicks, with the model attached, to its own
 * model click listener. The plot reference stays set after removeSpaghettiPlot, so
 * getSpaghettiPlot still returns it.
 */
package com.bradanor.velocityweather.Map.Layers.SpaghettiPlots;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlot;
import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlotModel;
import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlotPoint;
import com.bradanor.velocityweather.Map.Layer;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

public class SpaghettiPlotPresenter implements SpaghettiPlotModelPresenter.OnSpaghettiPlotModelPointClickListener
{
    private float zIndex = 0;
    @Nullable private SpaghettiPlot plot;
    private List<SpaghettiPlotModelPresenter> modelPresenters = new ArrayList<>();

    private @Nullable OnSpaghettiPlotModelClickListener modelClickListener;

    private Context context;
    private Layer layer;

    public interface OnSpaghettiPlotModelClickListener
    {
        void onSpaghettiPlotModelClick(SpaghettiPlotPresenter spaghettiPlotPresenter, SpaghettiPlotModel spaghettiPlotModel, SpaghettiPlotPoint spaghettiPlotPoint);
    }

    public SpaghettiPlotPresenter(Context context, Layer layer, float zIndex)
    {
        super();
        this.context = context;
        this.layer = layer;
        this.zIndex = zIndex;
    }

    public void presentSpaghettiPlot(SpaghettiPlot spaghettiPlot)
    {
        this.plot = spaghettiPlot;
        // Each model gets its own presenter, which shares this presenter's context, layer and
        // z-index. This presenter becomes the point listener before drawing starts.
        for(SpaghettiPlotModel model : this.plot.models)
        {
            SpaghettiPlotModelPresenter spaghettiPlotModelPresenter = new SpaghettiPlotModelPresenter(context, layer, zIndex);
            spaghettiPlotModelPresenter.setPointClickListener(this);
            spaghettiPlotModelPresenter.presentSpaghettiPlotModel(model);
            modelPresenters.add(spaghettiPlotModelPresenter);
        }
    }

    public void removeSpaghettiPlot()
    {
        for(SpaghettiPlotModelPresenter modelPresenter : modelPresenters)
        {
            // The listener is detached before the map objects are removed, so a removed model
            // presenter no longer reports clicks upward.
            modelPresenter.setPointClickListener(null);
            modelPresenter.removeSpaghettiPlotModel();
        }
        modelPresenters.clear();
    }

    @Override
    public void onSpaghettiPlotModelPointClick(SpaghettiPlotModelPresenter spaghettiPlotModelPresenter, SpaghettiPlotPoint spaghettiPlotPoint)
    {
        if (modelClickListener != null)
        {
            // The model is taken from the reporting model presenter, and the click is dropped when
            // no listener is set.
            modelClickListener.onSpaghettiPlotModelClick(this, spaghettiPlotModelPresenter.getModel(), spaghettiPlotPoint);
        }
    }

    final void selectMarker(@NonNull Marker marker)
    {
        for(SpaghettiPlotModelPresenter modelPresenter : modelPresenters)
        {
            // Every model presenter receives the marker. Each ignores markers whose title does not
            // match its model code, so only the tapped model and any model sharing its code are
            // highlighted.
            modelPresenter.onSelectMarker(marker);
        }
    }

    final void deselectMarker(@NonNull Marker marker)
    {
        for(SpaghettiPlotModelPresenter modelPresenter : modelPresenters)
        {
            // Deselection uses the same title match, so models that were never highlighted are
            // left untouched.
            modelPresenter.onDeselect(marker);
        }
    }

    public @Nullable
    SpaghettiPlot getSpaghettiPlot()
    {
        return plot;
    }

    public void setOnModelClickListener(OnSpaghettiPlotModelClickListener listener)
    {
        modelClickListener = listener;
    }
}
