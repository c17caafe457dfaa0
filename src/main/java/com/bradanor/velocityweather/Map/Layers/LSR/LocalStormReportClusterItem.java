/*
 * Pairs one local storm report with its map position so the clustering code can place it. LSRLayer
 * builds one per loaded report and reads the report back through getReport.
 */
package com.bradanor.velocityweather.Map.Layers.LSR;

import com.bradanor.velocityweather.Core.Models.Observation.LocalStormReport;
import com.bradanor.velocityweather.Utilities.clustering.ClusterItem;
import com.google.android.gms.maps.model.LatLng;

final class LocalStormReportClusterItem implements ClusterItem {

    private int index;
    private LatLng position;
    private LocalStormReport report;


    @Override
    public final LatLng getPosition() {
        return position;
    }

    @Override
    public final String getTitle() {
        return "asdasd";
    }

    @Override
    public final String getSnippet() {
        return "asdas";
    }

    public final LocalStormReport getReport() {
        return report;
    }

    public final String getType() {
        // Reads the stored report directly, so it needs a non-null report.
        return report.type;
    }

    LocalStormReportClusterItem(int i, LatLng latlng, LocalStormReport lsrStation) {
        index = i;
        position = latlng;
        report = lsrStation;
    }


}
