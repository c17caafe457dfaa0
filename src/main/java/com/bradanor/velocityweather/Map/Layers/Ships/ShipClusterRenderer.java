/*
 * Sets the marker icons of the ship clustering renderer. A single ship and a group of ships get
 * the same icon source, with the count as the only difference.
 */
package com.bradanor.velocityweather.Map.Layers.Ships;

import android.content.Context;

import com.bradanor.velocityweather.Utilities.clustering.Cluster;
import com.bradanor.velocityweather.Utilities.clustering.ClusterManager;
import com.bradanor.velocityweather.Utilities.clustering.view.DefaultClusterRenderer;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Draws ships with their icons; a group shows its item count.
 */
final class ShipClusterRenderer extends DefaultClusterRenderer<ShipClusterItem> {

    ShipClusterRenderer(Context context, ShipsLayer layer, ClusterManager<ShipClusterItem> clusterManager) {
        super(context, layer, clusterManager);
    }

    @Override
    protected void onBeforeClusterItemRendered(ShipClusterItem item, MarkerOptions markerOptions) {
        // A single ship uses the icon for a count of one.
        markerOptions.icon(ShipIcons.getShipIcon(context, 1));
    }

    @Override
    protected void onBeforeClusterRendered(Cluster<ShipClusterItem> cluster, MarkerOptions markerOptions) {
        // The group's size picks the icon, which can then show the count.
        markerOptions.icon(ShipIcons.getShipIcon(context, cluster.getSize()));
    }
}
