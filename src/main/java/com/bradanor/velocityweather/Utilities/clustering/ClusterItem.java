/*
 * Map item contract: a position used for grouping, plus the title and snippet the default renderer
 * puts on the item's marker.
 */
package com.bradanor.velocityweather.Utilities.clustering;

import com.google.android.gms.maps.model.LatLng;

/**
 * An item placed on the map by a ClusterManager, alone or grouped with its neighbours.
 */
public interface ClusterItem {
    LatLng getPosition();

    String getTitle();

    String getSnippet();
}
