/*
 * Buckets items into square cells of the Web Mercator world at the layer camera's current zoom,
 * one Cluster per occupied cell, and hands the clusters to a DefaultClusterRenderer. Items are
 * only added or cleared here; nothing is drawn until cluster runs, which needs setRenderer first
 * and recomputes every cell, because cell membership changes with zoom. onMarkerClick maps a
 * tapped marker back through the renderer to an item or cluster listener.
 */
package com.bradanor.velocityweather.Utilities.clustering;

import android.content.Context;

import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Utilities.clustering.view.DefaultClusterRenderer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Groups a layer's items into clusters on a grid of the Web Mercator world at the camera's zoom and
 * has the renderer draw them through the layer. Marker taps come back through onMarkerClick.
 */
public class ClusterManager<T extends ClusterItem> {

    /**
     * Grid cell size in dp: items whose positions fall in one cell form one cluster.
     */
    private static final int CELL_SIZE_DP = 100;

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    private final Context context;
    private final Layer layer;
    private final List<T> items = new ArrayList<>();
    private DefaultClusterRenderer<T> renderer;
    private OnClusterClickListener<T> clusterClickListener;
    private OnClusterItemClickListener<T> clusterItemClickListener;

    public ClusterManager(Context context, Layer layer) {
        this.context = context;
        this.layer = layer;
    }

    public void setRenderer(DefaultClusterRenderer<T> renderer) {
        this.renderer = renderer;
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        this.clusterClickListener = listener;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        this.clusterItemClickListener = listener;
    }

    public void addItems(Collection<T> items) {
        // Does not redraw; call cluster afterwards.
        this.items.addAll(items);
    }

    public void clear() {
        items.clear();
        // Rendering an empty list removes the markers the renderer placed earlier.
        if (renderer != null) renderer.render(new ArrayList<Cluster<T>>());
    }

    /**
     * Regroups the items for the current zoom and redraws them.
     */
    public void cluster() {
        if (renderer == null) return;
        // The world is 256 dp wide at zoom 0 and doubles with each zoom level.
        double worldSize = 256.0 * Math.pow(2.0, layer.getCameraPosition().zoom);
        double cell = CELL_SIZE_DP;
        // LinkedHashMap keeps the clusters in the order their first item appears in the item list.
        Map<String, Cluster<T>> cells = new LinkedHashMap<>();
        for (T item : items) {
            LatLng p = item.getPosition();
            // At zoom 2 worldSize is 1024, so longitude 0 gives x 512 and column floor(512 / 100)
            // = 5.
            double x = (p.longitude + 180.0) / 360.0 * worldSize;
            // Latitude is clamped so sin stays below 1 and the log stays finite near the poles.
            double sin = Math.sin(Math.toRadians(Math.max(-85.05, Math.min(85.05, p.latitude))));
            // Latitude 0 gives sin 0 and log 1 = 0, so y is half the world, 512, row 5, and the
            // key is 5:5; north lies toward y 0.
            double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
            String key = (long) Math.floor(x / cell) + ":" + (long) Math.floor(y / cell);
            Cluster<T> cluster = cells.get(key);
            if (cluster == null) {
                cluster = new Cluster<>();
                cells.put(key, cluster);
            }
            cluster.add(item);
        }
        renderer.render(new ArrayList<>(cells.values()));
    }

    public void onCameraIdle() {
        cluster();
    }

    /**
     * A tap on one of the renderer's markers: an item's listener or a cluster's listener runs.
     */
    public boolean onMarkerClick(Marker marker) {
        if (renderer == null) return false;
        // Item markers are checked before cluster markers; the method returns true only when a
        // listener exists and reports the tap handled.
        T item = renderer.getClusterItem(marker);
        if (item != null) {
            return clusterItemClickListener != null && clusterItemClickListener.onClusterItemClick(item);
        }
        Cluster<T> cluster = renderer.getCluster(marker);
        return cluster != null && clusterClickListener != null && clusterClickListener.onClusterClick(cluster);
    }
}
