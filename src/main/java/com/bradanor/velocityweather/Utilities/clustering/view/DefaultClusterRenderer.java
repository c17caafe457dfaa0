/*
 * Turns each render call into a fresh set of markers on the layer: every marker from the previous
 * call is removed, then a one-item cluster gets an item marker and a larger cluster gets one
 * marker at its mean position. Two maps link item markers and items in both directions and a third
 * links cluster markers to clusters, so ClusterManager can resolve taps and callers can find an
 * item's marker.
 */
package com.bradanor.velocityweather.Utilities.clustering.view;

import android.content.Context;

import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Utilities.clustering.Cluster;
import com.bradanor.velocityweather.Utilities.clustering.ClusterItem;
import com.bradanor.velocityweather.Utilities.clustering.ClusterManager;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Draws a ClusterManager's clusters through the layer: a single item as its own marker, a group as
 * one cluster marker. Subclasses set the icons in the onBefore... hooks.
 */
public class DefaultClusterRenderer<T extends ClusterItem> {

    protected final Context context;
    protected final Layer layer;
    protected final ClusterManager<T> clusterManager;

    /**
     * Items serve as keys, so their equals and hashCode decide lookups; equal items share one
     * entry in markersOfItems, and the later marker wins.
     */
    private final Map<Marker, T> itemMarkers = new HashMap<>();
    private final Map<T, Marker> markersOfItems = new HashMap<>();
    private final Map<Marker, Cluster<T>> clusterMarkers = new HashMap<>();

    public DefaultClusterRenderer(Context context, Layer layer, ClusterManager<T> clusterManager) {
        this.context = context;
        this.layer = layer;
        this.clusterManager = clusterManager;
    }

    /**
     * Sets the marker of a single item; the default keeps the item's title and snippet.
     */
    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
        markerOptions.title(item.getTitle()).snippet(item.getSnippet());
    }

    /**
     * Sets the marker of a group of items.
     */
    protected void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions markerOptions) {
    }

    /**
     * Replaces the markers on the map with those of the clusters.
     */
    public void render(List<Cluster<T>> clusters) {
        for (Marker marker : itemMarkers.keySet()) {
            layer.removeMarker(marker);
        }
        for (Marker marker : clusterMarkers.keySet()) {
            layer.removeMarker(marker);
        }
        // Cleared only after removal, since the loops above need the old keys to find each marker.
        itemMarkers.clear();
        markersOfItems.clear();
        clusterMarkers.clear();

        for (Cluster<T> cluster : clusters) {
            if (cluster.getSize() == 1) {
                T item = cluster.getItems().iterator().next();
                MarkerOptions options = new MarkerOptions().position(item.getPosition());
                // The hook runs before addMarker, so whatever it sets on the options, such as an
                // icon, appears on the marker.
                onBeforeClusterItemRendered(item, options);
                Marker marker = layer.addMarker(options);
                itemMarkers.put(marker, item);
                markersOfItems.put(item, marker);
            } else {
                // The default cluster hook sets nothing, so without an override a cluster marker
                // carries only its position.
                MarkerOptions options = new MarkerOptions().position(cluster.getPosition());
                onBeforeClusterRendered(cluster, options);
                clusterMarkers.put(layer.addMarker(options), cluster);
            }
        }
    }

    /**
     * Null for an item drawn inside a larger cluster, as only single-item clusters get item
     * markers.
     */
    public Marker getMarker(T item) {
        return markersOfItems.get(item);
    }

    public T getClusterItem(Marker marker) {
        return itemMarkers.get(marker);
    }

    public Cluster<T> getCluster(Marker marker) {
        return clusterMarkers.get(marker);
    }
}
