/*
 * Layer that groups its items into clusters on the map through a ClusterManager whose renderer the
 * subclass supplies. Item clicks go to onClusterItemClick with the item's marker, cluster clicks
 * zoom in, and every camera change re-clusters.
 */
package com.bradanor.velocityweather.Map;

import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;

import com.bradanor.velocityweather.Utilities.clustering.ClusterItem;
import com.bradanor.velocityweather.Utilities.clustering.ClusterManager;
import com.bradanor.velocityweather.Utilities.clustering.view.DefaultClusterRenderer;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

public abstract class ClusterLayer<T extends ClusterItem> extends Layer {

    private ClusterManager<T> clusterManager;
    private DefaultClusterRenderer<T> renderer;

    @Override
    @CallSuper
    protected void onCreate(LayerOptions options) {
        clusterManager = new ClusterManager<>(getContext(), this);
        renderer = getClusterRenderer(clusterManager);
        clusterManager.setRenderer(renderer);

        clusterManager.setOnClusterItemClickListener(item -> {
            onClusterItemClick(renderer.getMarker(item), item);
            return true;
        });

        clusterManager.setOnClusterClickListener(cluster -> {
            // Centres on the cluster and zooms two levels in, e.g. from 10 to 12.
            animateCamera(CameraUpdateFactory.newLatLngZoom(
                    cluster.getPosition(),
                    getCameraPosition().zoom + 2));
            return true;
        });
    }

    @Override
    @CallSuper
    protected void onDestroy() {
        // Manager and renderer exist only between onCreate and onDestroy, so addClusterItems,
        // getClusterItem and the marker and camera hooks need the layer to be created.
        clusterManager.clear();
        clusterManager = null;
        renderer = null;
    }

    protected abstract DefaultClusterRenderer<T> getClusterRenderer(ClusterManager<T> clusterManager);

    protected abstract void onClusterItemClick(Marker marker, T item);

    public void addClusterItems(List<T> items) {
        clusterManager.addItems(items);
        // Re-clusters right after adding so the new items show without waiting for a camera
        // change.
        clusterManager.cluster();
    }

    public T getClusterItem(Marker marker) {
        return renderer.getClusterItem(marker);
    }

    @Override
    protected boolean onSelectMarker(@NonNull Marker marker) {
        // Passes the marker to the manager, whose listeners set in onCreate handle it; always
        // reports the marker as handled.
        clusterManager.onMarkerClick(marker);
        return true;
    }

    @Override
    protected void onCameraChange(CameraPosition position, Projection projection) {
        clusterManager.onCameraIdle();
    }
}
