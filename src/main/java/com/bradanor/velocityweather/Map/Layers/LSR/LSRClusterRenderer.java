/*
 * Sets the marker icons of the local storm report clustering renderer. Icons come from the report
 * type and an item count: 1 for a single report, the group size for a group.
 */
package com.bradanor.velocityweather.Map.Layers.LSR;

import android.content.Context;

import com.bradanor.velocityweather.Utilities.clustering.Cluster;
import com.bradanor.velocityweather.Utilities.clustering.ClusterManager;
import com.bradanor.velocityweather.Utilities.clustering.view.DefaultClusterRenderer;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Draws local storm reports with their icons; a group shows its item count.
 */
final class LSRClusterRenderer extends DefaultClusterRenderer<LocalStormReportClusterItem> {

    LSRClusterRenderer(Context context, LSRLayer layer, ClusterManager<LocalStormReportClusterItem> clusterManager) {
        super(context, layer, clusterManager);
    }

    @Override
    protected void onBeforeClusterItemRendered(LocalStormReportClusterItem item, MarkerOptions markerOptions) {
        markerOptions.icon(LSRMarkerIconFactory.createMarkerIcon(context, item.getType(), 1));
    }

    @Override
    protected void onBeforeClusterRendered(Cluster<LocalStormReportClusterItem> cluster, MarkerOptions markerOptions) {
        // A group takes the type of the first item its iterator returns, so a group of mixed types
        // shows one type. The group must not be empty, because next() on an empty iterator throws.
        markerOptions.icon(LSRMarkerIconFactory.createMarkerIcon(context, cluster.getItems().iterator().next().getType(), cluster.getSize()));
    }
}
