/*
 * Draws loaded NWS alert polygons, each as a colored polygon over a wider black polyline outline.
 * onCreate starts the load, and the loader's callback stores the polygons and redraws them. When
 * only visible polygons are drawn, each camera change redraws against the current visible bounds.
 * Every redraw first removes the overlays it added before, tracked in two handle lists. onDestroy
 * cancels the load and removes everything.
 */
package com.bradanor.velocityweather.Map.Layers.NWSAlertPolygons;

import android.graphics.Color;
import android.support.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.NWS.AlertPolygon;
import com.bradanor.velocityweather.Core.Models.NWS.AlertPolygonArray;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.Map.PointQuery.NWSAlertsPointQuery;
import com.bradanor.velocityweather.Map.PointQuery.PointQueryContract;
import com.bradanor.velocityweather.Utilities.MapHelper;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link Layer} that allows the drawing of AlertPolygons. In addition, this
 * {@link Layer} can optionally be optimized to only draw those AlertPolygons
 * that are visible on the screen.
 */
public final class AlertPolygonsLayer extends Layer implements AlertPolygonsContract.LoadAlertPolygonsCallback
{
    /**
     * When true, redraw filters by the visible region and camera changes trigger a redraw.
     */
    private boolean drawOnlyVisiblePolygons;

    private List<AlertPolygon> polygons = new ArrayList<>();

    /**
     * Handles of overlays actually added, kept so clearOverlays can take them off the map.
     */
    private List<Polygon> polygonOverlays = new ArrayList<>();

    private List<Polyline> polylineOverlays = new ArrayList<>();

    private AlertPolygonsLoader loader;

    @Override
    protected final void onCreate(LayerOptions options)
    {
        final AlertPolygonsLayerOptions alertOptions =
                Preconditions.checkInstanceOf(options, AlertPolygonsLayerOptions.class);

        loader = new AlertPolygonsLoader();
        loader.getAlertPolygons(this);

        drawOnlyVisiblePolygons = alertOptions.isDrawOnlyVisiblePolygons();

    }

    @Override
    public final void onAlertPolygonsLoaded(@NonNull AlertPolygonArray polygonArray)
    {
        // Replaces the previous list wholesale; redraw clears the old overlays first, so nothing
        // is drawn twice.
        polygons = polygonArray;
        redraw();
    }

    /**
     * Failure is ignored: the stored polygons and any drawn overlays stay as they were.
     */
    @Override
    public final void onDataNotAvailable()
    {
    }

    /**
     * Stroke width scales with the layer: at getScale() of 2, the colored stroke is 6 and the
     * black outline 8.4.
     */
    private void redraw()
    {
        clearOverlays();

        if (drawOnlyVisiblePolygons)
        {
            final List<AlertPolygon> polygons = this.polygons;
            final VisibleRegion visibleRegion = this.getVisibleRegion();
            final float strokeWidth = 3f * getScale();

            for (AlertPolygon polygon : polygons)
            {
                // Polygons whose bounds do not overlap the visible bounds are skipped, so
                // off-screen alerts add no overlays.
                if (MapHelper.intersects(visibleRegion.latLngBounds,
                        polygon.bounds))
                {
                    drawPolygon(polygon, strokeWidth);
                }
            }
        }
        else
        {
            final List<AlertPolygon> polygons = this.polygons;
            final float strokeWidth = 3f * getScale();

            for (AlertPolygon polygon : polygons)
            {
                drawPolygon(polygon, strokeWidth);
            }
        }
    }

    private void drawPolygon(AlertPolygon polygon, float strokeWidth)
    {
        // Black outline drawn just beneath the polygon's colored stroke.
        final PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.color(Color.BLACK);
        // Sitting 0.1 below the layer's z-index puts the outline under the colored stroke.
        polylineOptions.zIndex(getZIndex() - 0.1f);
        // At a stroke of 6, the outline is 8.4 wide, so about 1.2 of black shows on each side of
        // the colored edge.
        polylineOptions.width(strokeWidth * 1.4f);
        polylineOptions.clickable(false);
        polylineOptions.addAll(polygon.points);

        Polyline polylineOverlay = addPolyline(polylineOptions);
        // addPolyline may return null. Then nothing is tracked and clearOverlays has nothing to
        // remove for it.
        if (polylineOverlay != null)
        {
            polylineOverlays.add(polylineOverlay);
        }

        PolygonOptions polygonOptions = new PolygonOptions();
        polygonOptions.strokeColor(polygon.strokeColor);
        polygonOptions.strokeWidth(strokeWidth);
        polygonOptions.zIndex(getZIndex());
        polygonOptions.clickable(false);
        polygonOptions.addAll(polygon.points);

        Polygon polygonOverlay = addPolygon(polygonOptions);
        if (polygonOverlay != null)
        {
            polygonOverlays.add(polygonOverlay);
        }
    }


    /**
     * Removes every tracked overlay from the map and forgets its handle, so the next redraw starts
     * empty.
     */
    private void clearOverlays()
    {
        for (Polygon polygon : polygonOverlays)
        {
            polygon.remove();
        }
        polygonOverlays.clear();

        for (Polyline polyline : polylineOverlays)
        {
            polyline.remove();
        }
        polylineOverlays.clear();
    }

    @Override
    protected final void onCameraChange(CameraPosition position, Projection projection)
    {
        super.onCameraChange(position, projection);

        // When all polygons are drawn, nothing depends on the visible region, so camera moves need
        // no redraw.
        if (drawOnlyVisiblePolygons)
        {
            redraw();
        }
    }

    @Override
    protected final void onUpdateOpacity()
    {
    }

    @Override
    protected final void onDestroy()
    {
        // Cancels a load still in flight before the loader reference is dropped.
        loader.cancel();
        loader = null;

        clearOverlays();
        polygons.clear();
    }

    @Override
    public final void getPointQuery(@NonNull LatLng coordinate,
                                    @NonNull PointQueryContract
                                            .Callback callback)
    {
        Preconditions.checkNotNull(coordinate, "coordiante cannot be null");
        Preconditions.checkNotNull(callback, "callback cannot be null");

        // Point queries do not use the loaded polygons; a separate NWS alerts query tagged "poly"
        // answers them.
        NWSAlertsPointQuery query = new NWSAlertsPointQuery("poly");
        query.getPointQuery(coordinate, callback);
    }
}
