/*
 * Holds items grouped by ClusterManager and reports the arithmetic mean of their latitudes and
 * longitudes as the marker position.
 */
package com.bradanor.velocityweather.Utilities.clustering;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Items close together at the current zoom, shown by one marker at their mean position.
 */
public final class Cluster<T extends ClusterItem> {

    private final List<T> items = new ArrayList<>();

    /**
     * Package-private, so only clustering classes fill a cluster; ClusterManager creates one only
     * when adding its first item, so getPosition never divides by a size of zero for those
     * clusters.
     */
    void add(T item) {
        items.add(item);
    }

    public LatLng getPosition() {
        double lat = 0;
        double lng = 0;
        for (T item : items) {
            lat += item.getPosition().latitude;
            lng += item.getPosition().longitude;
        }
        return new LatLng(lat / items.size(), lng / items.size());
    }

    /**
     * Returns the live list, not a copy.
     */
    public Collection<T> getItems() {
        return items;
    }

    public int getSize() {
        return items.size();
    }
}
