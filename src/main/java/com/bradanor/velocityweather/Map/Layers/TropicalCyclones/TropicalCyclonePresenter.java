/*
 * Draws one tropical cyclone onto a map layer as markers, polylines and an optional filled
 * polygon, and removes them again. presentCyclone creates each map object through the owning layer
 * and records it: markers in a map from marker to point, lines in a list, and the polygon in a
 * single field. removeCyclone walks those records to take everything off the map. onSelectMarker
 * uses the marker map to tell the registered listener which point was tapped. Icon sizes and line
 * widths scale with the system display density.
 */
package com.bradanor.velocityweather.Map.Layers.TropicalCyclones;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.Tropical.TropicalCyclone;
import com.bradanor.velocityweather.Core.Models.Tropical.TropicalCyclonePoint;
import com.bradanor.velocityweather.Core.Resources;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Presents a single tropical cyclone (history track, forecast cone and cone polygon) on a map layer.
 */

public class TropicalCyclonePresenter  {
    // ------------------------------------------------------------------------
    // CONSTRUCTORS

    public TropicalCyclonePresenter(Context context, Layer layer, float zIndex) {
        this.context = context;
        this.layer = layer;
        this.zIndex = zIndex;
    }

    // ------------------------------------------------------------------------
    // PUBLIC FUNCTIONS

    public void presentCyclone(TropicalCyclone cyclone) {
        // Kept so getTropicalCyclone can return the cyclone being shown; removeCyclone does not
        // clear it.
        this.cyclone = cyclone;

        if (!cyclone.historyPoints.isEmpty()) {
            List<TropicalCyclonePoint> rawPoints = cyclone.historyPoints;
            Preconditions.checkNotNullOrEmpty(rawPoints, "tropicalPoints cannot be null or empty");

            TropicalCyclonePoint point;
            // The loop stops one short of the end because each step also draws a segment to the
            // next point. With three history points it adds markers for points 0 and 1 and
            // segments 0–1 and 1–2, so the final point is a segment end with no marker of its own.
            for (int i = 0; i < rawPoints.size() - 1; i += 1) {
                point = rawPoints.get(i);
                int color = Resources.hurricaneColors.get(point.classificationValue);
                // Icons are 30 density-independent units square, cast to whole pixels: at a
                // density of 2.0 that is 60 by 60 pixels, and at 1.5 it is 45.
                Marker marker = addMarker(new MarkerOptions()
                        .position(point.coordinate)
                        .visible(true)
                        .anchor(0.5f, 0.5f)
                        .icon(TropicalCycloneResources.getHistoryPointBitmapDescriptor((int) (30 * getDisplayDensity()), (int) (30 * getDisplayDensity()), color))
                        .zIndex(zIndex));
                // The tag holds the same point that is stored in pointsByMarker. onSelectMarker
                // checks the map but reads the point back from the tag, so both must be set for a
                // tap to report a point.
                marker.setTag(point);
                pointsByMarker.put(marker, point);

                PolylineOptions options = new PolylineOptions();
                options.add(point.coordinate, rawPoints.get(i + 1).coordinate);
                options.zIndex(zIndex);
                options.width(3 * getDisplayDensity());
                // A zero color from the lookup is replaced with the fixed fallback before the
                // segment is styled.
                if (color == 0) {
                    color = Color.parseColor("#C82D71AD");
                }
                options.color(color);
                Polyline polyline = addPolyline(options);
                polylines.add(polyline);
            }
        }

        if (!cyclone.conePoints.isEmpty()) {
            List<TropicalCyclonePoint> rawPoints = cyclone.conePoints;
            Preconditions.checkNotNullOrEmpty(rawPoints, "tropicalPoints cannot be null or empty");

            // The first cone point gets the base icon; each later cone point gets the fan icon in
            // the loop below.
            TropicalCyclonePoint point = rawPoints.get(0);
            Preconditions.checkNotNull(point, "point cannot be null");

            Marker marker = addMarker(new MarkerOptions()
                    .position(point.coordinate)
                    .visible(true)
                    .anchor(0.5f, 0.5f)
                    .icon(TropicalCycloneResources.getBasePointBitmapDescriptor(context, point.classificationValue, (int) (30 * getDisplayDensity())))
                    .zIndex(zIndex));
            marker.setTag(point);
            pointsByMarker.put(marker, point);

            if (rawPoints.size() >= 2) {
                TropicalCyclonePoint startPoint, endPoint;
                // Each later cone point gets a marker and a segment back to the point before it,
                // colored by the later point's classification. For four cone points this gives fan
                // markers on points 1 to 3 and segments 1–0, 2–1 and 3–2.
                for (int i = 1; i < rawPoints.size(); i += 1) {
                    startPoint = rawPoints.get(i);
                    Preconditions.checkNotNull(startPoint, "point cannot be null");

                    marker = addMarker(new MarkerOptions()
                            .position(startPoint.coordinate)
                            .visible(true)
                            .anchor(0.5f, 0.5f)
                            .icon(TropicalCycloneResources.getFanPointBitmapDescriptor(context, startPoint.classificationValue, (int) (30 * getDisplayDensity())))
                            .zIndex(zIndex));
                    marker.setTag(startPoint);
                    pointsByMarker.put(marker, startPoint);

                    endPoint = rawPoints.get(i - 1);
                    Preconditions.checkNotNull(startPoint, "startPoint cannot be null");
                    Preconditions.checkNotNull(endPoint, "endPoint cannot be null");

                    int color = Resources.hurricaneColors.get(startPoint.classificationValue);
                    PolylineOptions options = new PolylineOptions();
                    options.add(startPoint.coordinate, endPoint.coordinate);
                    options.zIndex(zIndex);
                    options.width(3 * getDisplayDensity());
                    if (color == 0) {
                        color = Color.parseColor("#C82D71AD");
                    }
                    options.color(color);
                    Polyline polyline = addPolyline(options);
                    polylines.add(polyline);

                    // When a point carries two or more end positions, they are joined in list
                    // order into a thin open line at half the track width. At density 2.0 that
                    // width is (int)(1.5 × 2.0) = 3 pixels, against 6 for the track segments.
                    if (startPoint.endPoints != null && startPoint.endPoints.size() >= 2) {
                        List<LatLng> endPoints = startPoint.endPoints;
                        Preconditions.checkNotNullOrSize(endPoints, 2, "polygonPoints cannot be null or has size < 2");

                        PolylineOptions segmentOptions = new PolylineOptions();
                        for (LatLng polygonPoint : endPoints) {
                            segmentOptions.add(polygonPoint);
                        }
                        segmentOptions.width((int) (1.5 * getDisplayDensity()));
                        segmentOptions.color(Color.parseColor("#C82D71AD"));
                        segmentOptions.zIndex(zIndex);

                        Polyline segmentPolyline = addPolyline(segmentOptions);
                        polylines.add(segmentPolyline);
                    }
                }
            }
        }

        // The polygon is drawn only when points exist. It is kept in its own field rather than in
        // the polyline list, so removeCyclone removes it separately.
        if (cyclone.polygonPoints != null && !cyclone.polygonPoints.isEmpty()) {
            List<LatLng> polygonPoints = cyclone.polygonPoints;
            Preconditions.checkNotNullOrEmpty(polygonPoints, "polygonPoints cannot be null or empty");

            PolygonOptions options = new PolygonOptions();
            options.strokeColor(Color.parseColor("#C82D71AD"));
            options.strokeWidth((int) (1.5 * getDisplayDensity()));
            options.fillColor(Color.parseColor("#8C6A6A6A"));
            options.zIndex(zIndex);
            options.addAll(polygonPoints);

            polygon = layer.addPolygon(options);
        }
    }

    /**
     * Markers are removed through the layer's removeMarker, while polylines and the polygon are
     * removed directly on the map objects. Afterwards the presenter holds no map objects, and
     * presentCyclone can draw again.
     */
    public void removeCyclone() {
        Iterator<Marker> iterator = pointsByMarker.keySet().iterator();
        while (iterator.hasNext()) {
            layer.removeMarker(iterator.next());
        }

        pointsByMarker.clear();

        if (this.polygon != null) {
            this.polygon.remove();
        }
        this.polygon = null;

        for (Polyline polyline : polylines) {
            polyline.remove();
        }
        polylines.clear();
    }

    public void onSelectMarker(Marker marker) {
        // Only markers this presenter created are reported. A marker from elsewhere on the layer,
        // or any tap while no listener is set, is ignored.
        if (this.pointClickListener != null && pointsByMarker.containsKey(marker)) {
            this.pointClickListener.onTropicalCyclonePointClick(this, (TropicalCyclonePoint) marker.getTag());
        }
    }

    public void onDeselectMarker(Marker marker) {
    }

    public void setOnTropicalCyclonePointClickListener(@Nullable OnTropicalCyclonePointClickListener listener) {
        this.pointClickListener = listener;
    }

    @Nullable
    public TropicalCyclone getTropicalCyclone() {
        return this.cyclone;
    }

    // ------------------------------------------------------------------------
    // PRIVATE FUNCTIONS
    private Polyline addPolyline(PolylineOptions options) {
        return layer.addPolyline(options);
    }
    private Marker addMarker(MarkerOptions options) {
        return layer.addMarker(options);
    }


    /**
     * Reads the density from the system resources rather than from the stored context; a density
     * of 1.0 means one pixel per unit.
     */
    private static float getDisplayDensity() {
        return android.content.res.Resources.getSystem().getDisplayMetrics().density;
    }


    // ------------------------------------------------------------------------
    // PRIVATE MEMBERS
    private Context context;
    private Layer layer;
    private float zIndex = 0;
    /**
     * Records every marker drawn together with its point. It serves both as the removal list and
     * as onSelectMarker's test of whether a marker belongs to this presenter.
     */
    private Map<Marker, TropicalCyclonePoint> pointsByMarker = new HashMap<>();
    private List<Polyline> polylines = new ArrayList<>();

    @Nullable private TropicalCyclonePresenter.OnTropicalCyclonePointClickListener pointClickListener;
    @Nullable private TropicalCyclone cyclone;
    /**
     * Null until a cyclone with polygon points is presented, and reset to null by removeCyclone.
     */
    private Polygon polygon;
    // ------------------------------------------------------------------------
    // INTERFACE DEFINITIONS
    public interface OnTropicalCyclonePointClickListener {
        void onTropicalCyclonePointClick(@NonNull TropicalCyclonePresenter presenter, @NonNull TropicalCyclonePoint point);
    }
}
