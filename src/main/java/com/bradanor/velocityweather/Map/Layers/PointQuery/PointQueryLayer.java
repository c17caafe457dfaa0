/*
 * Shows a single pin for a queried map point and the info window that describes it. The marker and
 * pointQuery fields are the state the methods share. showPointQuery replaces any pin already
 * shown, stores the query, adds the new marker, notifies the listener and opens the info window
 * when enabled. hidePointQuery removes the pin, and selecting any other marker calls it too.
 * getInfoContents builds a view only for this layer's own pin.
 */
package com.bradanor.velocityweather.Map.Layers.PointQuery;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.Core.Models.PointQuery.PointQuery;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Adds a sensor marker as two markers, with the label kept apart from the rotated station icon.
 */
public class PointQueryLayer extends Layer
{
    /**
     * The one pin this layer owns; null when nothing is shown.
     */
    private Marker marker;
    /**
     * The query passed to showPointQuery most recently; hidePointQuery leaves it set.
     */
    private PointQuery pointQuery;
    private OnPointQueryClickListener clickListener;

    @Override
    protected void onCreate(LayerOptions options)
    {

    }

    @Override
    protected void onDestroy()
    {
        if (marker != null)
            removeMarker(marker);

        clickListener = null;
    }

    @Override
    protected boolean onSelectMarker(@NonNull Marker marker)
    {
        // Any marker other than the pin hides the pin; the method returns true for every marker.
        if (!marker.equals(this.marker))
            hidePointQuery();

        return true;
    }

    public LatLng getLocation()
    {
        if (marker != null)
            return marker.getPosition();

        return null;
    }

    public void showPointQuery(LatLng location, PointQuery pointQuery)
    {
        deselectWeatherMapMarkers();

        // Only one pin exists at a time, so the previous one is removed before the new one is
        // added.
        if (marker != null)
            removeMarker(marker);

        this.pointQuery = pointQuery;
        MarkerOptions options = new MarkerOptions().position(location);

        Context context = getContext();
        int imageId = R.drawable.wm_pin_point_query;
        // The 35 dp icon size in pixels; for example, density 2.0 gives 70 px.
        int imageSize = (int)(35 * context.getResources().getDisplayMetrics().density);
        // With anchor (0.35, 1), the point 35% across the icon's bottom edge sits on the location,
        // and the info window opens above at that same x.
        marker = addMarker(options
                .icon(MediaManager.getInstance().getBitmapDescriptor(context, imageId, imageSize))
                .draggable(false)
                .visible(true)
                .infoWindowAnchor(0.35f, 0)
                .anchor(0.35f, 1)
                .zIndex(getZIndex())
        );

        // The listener fires after the new marker exists and receives the new query.
        if (clickListener != null)
            clickListener.onClick(pointQuery);

        if (isUseInfoWindow())
            marker.showInfoWindow();
    }

    public void hidePointQuery()
    {
        if (marker != null)
        {
            removeMarker(marker);
            marker = null;
        }
    }

    @Override
    protected View getInfoContents(Context context, Marker marker)
    {
        // Returns null for any marker that is not this layer's pin.
        if (marker.equals(this.marker))
        {
            View view = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.wm_info_window_layout, null);

            TextView title = (TextView)view.findViewById(R.id.wm_infoWindow_TextView_title);
            TextView subtitle = (TextView)view.findViewById(R.id.wm_infoWindow_TextView_subtitle);
            ImageView weatherImage = (ImageView)view.findViewById(R.id.wm_infoWindow_ImageView_weatherImage);
            ImageView arrowImage = (ImageView)view.findViewById(R.id.wm_infoWindow_ImageView_arrowImage);

            // Only the title is filled from the query; "No data" is shown when no query was
            // stored.
            if (pointQuery == null)
                title.setText("No data");
            else
                title.setText(pointQuery.getDescription());

            subtitle.setVisibility(View.GONE);
            weatherImage.setVisibility(View.GONE);
            arrowImage.setVisibility(View.GONE);

            return view;
        }

        return null;
    }

    public void setOnPointQueryClickListener(OnPointQueryClickListener listener)
    {
        clickListener = listener;
    }

    public interface OnPointQueryClickListener
    {
        void onClick(PointQuery pointQuery);
    }
}
