/*
 * Shows local storm reports as clustered map markers and passes taps to an optional listener.
 * onCreate asks the loader for recent reports, and the loader answers through onLSRLoaded, which
 * wraps each report in a cluster item for the renderer to draw. A tap shows the info window built
 * by getInfoContents and notifies the listener. onDestroy cancels the load and drops the loader
 * and listener.
 */
package com.bradanor.velocityweather.Map.Layers.LSR;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradanor.velocityweather.Core.Models.Observation.LocalStormReport;
import com.bradanor.velocityweather.Map.ClusterLayer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.R;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.bradanor.velocityweather.Utilities.clustering.ClusterManager;
import com.bradanor.velocityweather.Utilities.clustering.view.DefaultClusterRenderer;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class LSRLayer extends ClusterLayer<LocalStormReportClusterItem> implements LSRLayerContract.LoadLSRCallback {
    /**
     * Interface definition for callbacks to be invoked when a LSR has been clicked.
     */
    public interface OnLSRClickListener {
        /**
         * Called when an LSR is clicked.
         *
         * @param lsr The LocalStormReport clicked.
         */
        void onClick(@NonNull LocalStormReport lsr);
    }

    /**
     * It is public, so a different loader can be put in place before onCreate starts the request.
     * It becomes null in onDestroy.
     */
    public LSRLayerContract.Loader loader = new LSRLoader();

    @Nullable
    private OnLSRClickListener clickListener;


    @Override
    protected final void onCreate(LayerOptions options) {
        Preconditions.checkInstanceOf(options, LSRLayerOptions.class);
        super.onCreate(options);

        Date endDate = new Date();
        // The window reaches back getMaxAge() hours from now, since 60 * 60 * 1000 turns hours
        // into milliseconds. A max age of 24 puts the start 86,400,000 ms before the end.
        Date startDate = new Date(endDate.getTime() - (options.getMaxAge() * 60 * 60 * 1000));

        loader.getLSRs(startDate, endDate, this);
    }

    @Override
    protected final void onDestroy() {
        // The pending request is cancelled while the loader is still reachable, since it is set to
        // null right after.
        loader.cancel();
        loader = null;
        clickListener = null;

        super.onDestroy();
    }

    @Override
    protected final DefaultClusterRenderer<LocalStormReportClusterItem> getClusterRenderer(ClusterManager<LocalStormReportClusterItem> clusterManager) {
        return new LSRClusterRenderer(getContext(), this, clusterManager);
    }

    @Override
    protected final void onClusterItemClick(Marker marker, LocalStormReportClusterItem item) {
        // The info window opens only when the layer uses info windows, but the listener is called
        // either way.
        if (isUseInfoWindow()) {
            marker.showInfoWindow();
        }

        if (clickListener != null) {
            clickListener.onClick(item.getReport());
        }
    }

    @Override
    protected final View getInfoContents(Context context, Marker marker) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.wm_info_window_layout, null);

        TextView titleTV = (TextView) v.findViewById(R.id.wm_infoWindow_TextView_title);
        TextView subtitleTV = (TextView) v.findViewById(R.id.wm_infoWindow_TextView_subtitle);
        ImageView imageView = (ImageView) v.findViewById(R.id.wm_infoWindow_ImageView_weatherImage);
        ImageView arrowView = (ImageView) v.findViewById(R.id.wm_infoWindow_ImageView_arrowImage);

        titleTV.setText("LSR");
        // These defaults remain when the item holds no report; otherwise the city and report type
        // replace them.
        subtitleTV.setText("No data");

        imageView.setVisibility(View.GONE);
        arrowView.setVisibility(View.GONE);

        LocalStormReportClusterItem item = getClusterItem(marker);
        LocalStormReport lsrInfo = item.getReport();

        if (lsrInfo != null) {
            titleTV.setText(lsrInfo.city);
            subtitleTV.setText(lsrInfo.type);
        }

        return v;
    }

    // region Click Listeners

    /**
     * Sets a callback that's invoked when an LSR has been clicked.
     *
     * @param listener The listener to set.
     */
    public final void setOnLSRClickListener(@Nullable OnLSRClickListener listener) {
        this.clickListener = listener;
    }

    // endregion

    //region Callbacks
    @Override
    public final void onLSRLoaded(@NonNull List<LocalStormReport> lsrs) {
        List<LocalStormReportClusterItem> lightningList = new ArrayList<>();

        for (int i = 0; i < lsrs.size(); i++) {
            // Each item takes the report's position in the received list as its index and the
            // report's coordinate as its map position. An empty list adds no items.
            lightningList.add(new LocalStormReportClusterItem(i, lsrs.get(i).coordinate, lsrs.get(i)));
        }

        addClusterItems(lightningList);
    }

    @Override
    public final void onDataNotAvailable() {
    }
    //endregion
}
