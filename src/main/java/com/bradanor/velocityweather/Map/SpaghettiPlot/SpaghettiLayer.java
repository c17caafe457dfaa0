/*
 * Map layer that shows a spaghetti plot as markers and polylines, one SpaghettiPlotModelOverlay
 * per model, keyed by model code. layerDidLoad builds the overlays from the plot in the options,
 * and layerDidUnload removes them. Marker taps reach their overlay through the marker title, which
 * each overlay sets to its model code. Selection keeps at most one overlay highlighted, and
 * getInfoView builds an info window with the tapped point's date.
 */
package com.bradanor.velocityweather.Map.SpaghettiPlot;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradanor.velocityweather.Core.SpaghettiPlot;
import com.bradanor.velocityweather.Core.SpaghettiPlotModel;
import com.bradanor.velocityweather.Core.SpaghettiPlotPoint;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.R;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpaghettiLayer extends Layer
{

    /**
     * Set in layerDidLoad; getSpaghettiPlot returns null before then.
     */
    private SpaghettiPlot plot;
    /**
     * Keyed by model code, which is also the title of every marker an overlay adds.
     */
    private Map<String, SpaghettiPlotModelOverlay> modelOverlays = new HashMap<>();
    /**
     * Code of the selected overlay, or null when none is selected.
     */
    private String selectedCode;

    @Override
    public void layerDidLoad(LayerOptions options)
    {
        // The options must be SpaghettiLayerOptions, since they are cast here.
        plot = ((SpaghettiLayerOptions)options).getPlot();
        List<SpaghettiPlotModel> models = plot.getModels();
        for (SpaghettiPlotModel model : models)
        {
            SpaghettiPlotModelOverlay o = new SpaghettiPlotModelOverlay(this, model);
            // A later model with the same code replaces the earlier entry in the map.
            modelOverlays.put(model.getCode(), o);
        }
    }

    @Override
    public void layerDidUnload()
    {
        for (SpaghettiPlotModelOverlay modelOverlay : modelOverlays.values())
        {
            modelOverlay.remove();
        }
        // Emptying the map lets a later load start from nothing.
        modelOverlays.clear();
    }

    @Override
    public void refresh(final OnRefreshLayerCallback onRefreshLayerCallback)
    {
    }

    @Override
    public void setVisible(boolean visible)
    {
        // Selection is cleared before toggling, because an overlay's setVisible leaves the
        // highlight polyline alone.
        selectCode(null);
        for (SpaghettiPlotModelOverlay modelOverlay : modelOverlays.values())
        {
            modelOverlay.setSelected(false);

            modelOverlay.setVisible(visible);
        }
    }

    public SpaghettiPlot getSpaghettiPlot()
    {
        return plot;
    }

    /**
     * A known code deselects every overlay and selects that one, returning early if it is already
     * selected (compared by reference). An unknown or null code clears the selection.
     */
    private void selectCode(String code)
    {
        if (modelOverlays.get(code) != null)
        {
            if (this.selectedCode == code)
            {
                return;
            }

            this.selectedCode = code;
            for (SpaghettiPlotModelOverlay modelOverlay : modelOverlays.values())
            {
                modelOverlay.setSelected(false);
            }
            if (code != null)
            {
                modelOverlays.get(code).setSelected(true);
            }
        }
        else
        {
            this.selectedCode = null;
            for (SpaghettiPlotModelOverlay modelOverlay : modelOverlays.values())
            {
                modelOverlay.setSelected(false);
            }
        }
    }

    @Override
    public void onSelectMarker(Marker marker)
    {
        if (marker != null)
        {
            // The title is the owning model's code, which finds the overlay in the map.
            String title = marker.getTitle();
            if (title != null)
            {
                SpaghettiPlotModelOverlay modelOverlay = modelOverlays.get(title);
                // The model is selected first, then the overlay shows the info window for the
                // tapped marker.
                selectCode(title);
                if (modelOverlay != null)
                {
                    modelOverlay.selectMarker(marker);
                }
            }
        }
        else
        {
            // A null marker clears the selection.
            selectCode(null);
        }
    }

    @Override
    public View getInfoView(Context context, Marker marker)
    {
        if (marker != null)
        {
            String markerCode = marker.getTitle();
            if (markerCode != null)
            {
                SpaghettiPlotModelOverlay modelOverlay = modelOverlays.get(markerCode);
                if (modelOverlay != null)
                {
                    SpaghettiPlotPoint point = modelOverlay.getSpaghettiPlotPointByMarker(marker);

                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View infoWindow = inflater.inflate(R.layout.info_window_layout, null);

                    TextView textViewTitle = (TextView) infoWindow.findViewById(R.id.infoWindow_TextView_title);
                    TextView textViewDescription = (TextView) infoWindow.findViewById(R.id.infoWindow_TextView_subtitle);
                    ImageView imageView = (ImageView) infoWindow.findViewById(R.id.infoWindow_ImageView_weatherImage);
                    ImageView arrowImage = (ImageView) infoWindow.findViewById(R.id.infoWindow_ImageView_arrowImage);

                    // Only the title is used here; the image, arrow and subtitle are hidden.
                    imageView.setVisibility(View.GONE);
                    arrowImage.setVisibility(View.GONE);
                    textViewDescription.setVisibility(View.GONE);

                    if (point != null)
                    {
                        // The point is found through the marker, which must be one this overlay
                        // added.
                        textViewTitle.setText(point.getStringDate());
                    }
                    else
                    {
                        textViewTitle.setText("No data");
                    }

                    return infoWindow;
                }
            }
        }
        // Markers that map to no overlay get null.
        return null;
    }

    public List<SpaghettiPlotModelOverlay> getModelOverlays()
    {
        // A copy, so changing the returned list does not change the map.
        return new ArrayList<>(modelOverlays.values());
    }

    @Override
    public LatLngBounds getBounds()
    {
        return plot.getBounds();
    }
}
