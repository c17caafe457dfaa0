/*
 * Puts one plot model on the map through its layer. It adds end markers at the first and last
 * points, a name label at the last point, markers with a transparent icon on the points between, a
 * coloured polyline and a hidden white highlight polyline. Every marker is titled with the model
 * code and mapped to a SpaghettiPlotPointModel holding its point and role, which selection,
 * info-window lookup and removal all use. setSelected swaps icons and shows the highlight, while
 * setVisible and remove act on the tracked markers and lines.
 */
package com.bradanor.velocityweather.Map.SpaghettiPlot;

import android.graphics.Color;

import com.bradanor.velocityweather.Core.LayerException;
import com.bradanor.velocityweather.Core.SpaghettiPlotModel;
import com.bradanor.velocityweather.Core.SpaghettiPlotPoint;
import com.bradanor.velocityweather.Map.SpaghettiPlot.SpaghettiPlotPointModel.SpaghettiPlotPointModelType;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SpaghettiPlotModelOverlay
{
    private SpaghettiPlotModel model;
    /**
     * Maps each added marker to its role; stays empty when the model has too few points.
     */
    private Map<Marker, SpaghettiPlotPointModel> markerModels = new HashMap<>();
    private BitmapDescriptor endIcon;
    private BitmapDescriptor selectedIcon;
    private BitmapDescriptor pointIcon;
    /**
     * Both polylines stay null when the model has too few points, so every use checks for null.
     */
    private Polyline polyline;
    private Polyline highlightPolyline;
    private boolean selected = false;
    /**
     * Replaced in the constructor by the layer's z index.
     */
    private float zIndex = 0.7f;

    public SpaghettiPlotModelOverlay(SpaghettiLayer layer, SpaghettiPlotModel model)
    {
        this.model = model;
        zIndex = layer.getZIndex();
        float scale = layer.getScale();
        int dimen = (int) (15.0f * scale);
        List<SpaghettiPlotPoint> points = model.getPoints();

        try
        {
            // A model with no points list, or two or fewer points, adds nothing and leaves all
            // icons and lines null.
            if(points != null && points.size() > 2)
            {
                this.endIcon = SpaghettiResources.getMarkerBitmapDescriptor(dimen, dimen, model.color, false, scale);
                this.selectedIcon = SpaghettiResources.getMarkerBitmapDescriptor(dimen, dimen, model.color, true, scale);
                // Interior points use the same marker shape, drawn with a transparent colour.
                this.pointIcon = SpaghettiResources.getMarkerBitmapDescriptor(dimen, dimen, Color.TRANSPARENT, false, scale);
                SpaghettiPlotPoint firstPoint = points.get(0);
                // The model code as title lets SpaghettiLayer find this overlay from a tapped
                // marker.
                Marker firstMarker = layer.addMarker(new MarkerOptions()
                        .position(firstPoint.coordinate)
                        .visible(true)
                        .anchor(0.5f, 0.5f)
                        .icon(endIcon)
                        .title(model.getCode()));
                markerModels.put(firstMarker, new SpaghettiPlotPointModel(firstPoint, SpaghettiPlotPointModelType.FIRST));

                SpaghettiPlotPoint lastPoint = points.get(points.size() - 1);
                Marker lastMarker = layer.addMarker(new MarkerOptions()
                        .position(lastPoint.coordinate)
                        .visible(true)
                        .anchor(0.5f, 0.5f)
                        .icon(endIcon)
                        .title(model.getCode()));
                markerModels.put(lastMarker, new SpaghettiPlotPointModel(lastPoint, SpaghettiPlotPointModelType.LAST));

                // Label with the model name at the last point.
                BitmapDescriptor textIcon = SpaghettiResources.getTextBitmapDescriptor(dimen, getDarkerColorforColor(model.color), model.name);
                // Anchored at 70% of its height, most of the label sits above the last point while
                // the end marker is centred on it.
                Marker textMarker = layer.addMarker(new MarkerOptions()
                        .position(lastPoint.coordinate)
                        .visible(true)
                        .anchor(0.5f, 0.7f)
                        .icon(textIcon)
                        .title(model.getCode()));
                markerModels.put(textMarker, new SpaghettiPlotPointModel(lastPoint, SpaghettiPlotPointModelType.TEXT));

                // Add Points.
                for (int i = 1; i < points.size() - 1; i++)
                {
                    // Indices 1 to size − 2 skip both ends, which already have markers.
                    SpaghettiPlotPoint p = points.get(i);
                    Marker m = layer.addMarker(new MarkerOptions()
                            .position(p.coordinate)
                            .visible(true)
                            .anchor(0.5f, 0.5f)
                            .icon(pointIcon)
                            .title(model.getCode()));
                    markerModels.put(m, new SpaghettiPlotPointModel(p, SpaghettiPlotPointModelType.OTHER));
                }

                PolylineOptions polylineOptions = new PolylineOptions();
                polylineOptions.zIndex(zIndex);
                polylineOptions.width(2 * scale);
                // A model colour of 0 (fully transparent) falls back to a fixed colour.
                polylineOptions.color(model.color == 0 ? Color.parseColor("#C82D71AD") : model.color);
                for(SpaghettiPlotPoint point : points)
                {
                    polylineOptions.add(point.coordinate);
                }

                this.polyline = layer.addPolyline(polylineOptions);
                // Highlight polyline.
                polylineOptions.zIndex(zIndex + Float.MIN_VALUE);
                // The same options, holding every point, are reused, so the highlight traces the
                // same path but wider and white.
                polylineOptions.width(4 * scale);
                polylineOptions.color(Color.WHITE);

                this.highlightPolyline = layer.addPolyline(polylineOptions);
                // Hidden until setSelected(true).
                this.highlightPolyline.setVisible(false);
            }
        }
        catch (LayerException e)
        {
            // A LayerException stops construction where it happened; markers and lines added
            // before it stay on the map and in markerModels.
            e.printStackTrace();
        }
    }

    public SpaghettiPlotModel getModel()
    {
        return model;
    }

    public Polyline getPolyline()
    {
        return polyline;
    }

    /**
     * For example (60, 150, 255) becomes (0, 50, 155); alpha is dropped, so the result is opaque.
     */
    public int getDarkerColorforColor(int color)
    {
        return Color.rgb(Color.red(color) - 100 > 0 ? Color.red(color) - 100 : 0,
                Color.green(color) - 100 > 0 ? Color.green(color) - 100 : 0,
                Color.blue(color) - 100 > 0 ? Color.blue(color) - 100 : 0);
    }

    /**
     * Afterwards no markers are tracked, so getSpaghettiPlotPointByMarker cannot be used with any
     * marker.
     */
    public void remove()
    {
        if (polyline != null)
        {
            polyline.remove();
        }
        if (highlightPolyline != null)
        {
            highlightPolyline.remove();
        }
        Set<Marker> keys = markerModels.keySet();
        for (Marker marker : keys)
        {
            if (marker != null)
            {
                marker.remove();
            }
        }

        markerModels.clear();
    }

    public void setSelected(Boolean selected)
    {
        // Nothing happens when the state is unchanged, so repeated deselection from SpaghettiLayer
        // does not reset icons again.
        if (this.selected != selected)
        {
            this.selected = selected;
            if (selected)
            {
                if (highlightPolyline != null)
                {
                    highlightPolyline.setVisible(true);
                }
                // Raising the line to 1000 draws the selected track above the other models' lines.
                if (polyline != null) polyline.setZIndex(1000.0f);
                Set<Map.Entry<Marker, SpaghettiPlotPointModel>> set = markerModels.entrySet();
                for (Map.Entry<Marker, SpaghettiPlotPointModel> mapEntry : set)
                {
                    SpaghettiPlotPointModel pointModel = mapEntry.getValue();
                    Marker marker = mapEntry.getKey();
                    // The label marker keeps its text icon; every other marker gets selectedIcon.
                    if (marker != null && pointModel.getType() != SpaghettiPlotPointModelType.TEXT)
                    {
                        marker.setIcon(selectedIcon);
                    }
                }
            }
            else
            {
                if (highlightPolyline != null)
                {
                    highlightPolyline.setVisible(false);
                }
                // Lowers the line back from 1000.
                if (polyline != null) polyline.setZIndex(zIndex + Float.MIN_VALUE);
                Set<Map.Entry<Marker, SpaghettiPlotPointModel>> set = markerModels.entrySet();
                for (Map.Entry<Marker, SpaghettiPlotPointModel> mapEntry : set)
                {
                    SpaghettiPlotPointModel pointModel = mapEntry.getValue();
                    Marker marker = mapEntry.getKey();
                    if (marker != null)
                    {
                        // Icons are restored by role; TEXT markers are left unchanged.
                        if (pointModel.getType() == SpaghettiPlotPointModelType.OTHER)
                        {
                            marker.setIcon(pointIcon);
                        }
                        else if (pointModel.getType() == SpaghettiPlotPointModelType.LAST || pointModel.getType() == SpaghettiPlotPointModelType.FIRST)
                        {
                            marker.setIcon(endIcon);
                        }
                    }
                }
            }
        }
    }

    public void selectMarker(Marker marker)
    {
        // Markers this overlay does not own are ignored.
        SpaghettiPlotPointModel pointModel = markerModels.get(marker);
        if (pointModel != null)
        {
            if (pointModel.getType() == SpaghettiPlotPointModelType.FIRST || pointModel.getType() == SpaghettiPlotPointModelType.LAST || pointModel.getType() == SpaghettiPlotPointModelType.OTHER)
            {
                // The marker's own info window is filled by SpaghettiLayer.getInfoView with the
                // point's date.
                marker.showInfoWindow();
            }
            else if (pointModel.getType() == SpaghettiPlotPointModelType.TEXT)
            {
                // For a label tap, the loop looks for any LAST entry and then shows the tapped
                // label's own window; the label maps to the last point, so that point's date
                // appears.
                Set<Map.Entry<Marker, SpaghettiPlotPointModel>> set = markerModels.entrySet();
                for (Map.Entry<Marker, SpaghettiPlotPointModel> mapEntry : set)
                {
                    SpaghettiPlotPointModel m = mapEntry.getValue();
                    Marker mm = mapEntry.getKey();
                    if (mm != null)
                    {
                        if (m.getType() == SpaghettiPlotPointModelType.LAST)
                        {
                            marker.showInfoWindow();
                            break;
                        }
                    }
                }
            }
        }
    }

    public void refresh()
    {

    }

    public SpaghettiPlotPoint getSpaghettiPlotPointByMarker(Marker marker)
    {
        // The marker must be tracked here; otherwise get returns null and this throws a
        // NullPointerException.
        return markerModels.get(marker).point;
    }

    public void setVisible(boolean visible)
    {
        // Only the markers and main polyline change; the highlight is left as is, which is why
        // SpaghettiLayer.setVisible deselects first.
        Set<Marker> keys = markerModels.keySet();
        for (Marker marker : keys)
        {
            if (marker != null)
            {
                marker.setVisible(visible);
            }
        }
        if (polyline != null) polyline.setVisible(visible);
    }
}
