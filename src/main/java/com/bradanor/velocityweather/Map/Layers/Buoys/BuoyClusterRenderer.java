/*
 * Sets the marker icons of the buoy clustering renderer. A single buoy and a group of buoys get
 * the same icon factory, with the count as the only difference.
 */
package com.bradanor.velocityweather.Map.Layers.Buoys;

import android.content.Context;

import com.bradanor.velocityweather.Utilities.clustering.Cluster;
import com.bradanor.velocityweather.Utilities.clustering.ClusterManager;
import com.bradanor.velocityweather.Utilities.clustering.view.DefaultClusterRenderer;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Draws buoys with their icons; a group shows its item count.
 */
final class BuoyClusterRenderer extends DefaultClusterRenderer<BuoyClusterItem> {

    BuoyClusterRenderer(Context context, BuoysLayer layer, ClusterManager<BuoyClusterItem> clusterManager) {
        super(context, layer, clusterManager);
    }

    @Override
    protected void onBeforeClusterItemRendered(BuoyClusterItem item, MarkerOptions markerOptions) {
        // A single buoy is drawn as a group of one.
        markerOptions.icon(BuoyIconFactory.createBuoyIcon(context, 1));
    }

    @Override
    protected void onBeforeClusterRendered(Cluster<BuoyClusterItem> cluster, MarkerOptions markerOptions) {
        // The group's size goes to the icon factory so the icon can show the count.
        markerOptions.icon(BuoyIconFactory.createBuoyIcon(context, cluster.getSize()));
    }
}
