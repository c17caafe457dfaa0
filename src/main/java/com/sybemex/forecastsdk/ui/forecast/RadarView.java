/*
 * The map is built lazily. setLocation needs a host fragment set through setmFragment, adds a
 * SimpleMapFragment into the container on first use and reuses the one found there on later calls.
 * The map button only forwards to delegate, which the owner assigns directly.
 */
package com.sybemex.forecastsdk.ui.forecast;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.ui.maps.SimpleMapFragment;

/**
 * The radar section of a forecast page: a small still map with the default radar product centred
 * on the location, and a button that asks the delegate to open the full map.
 */
final class RadarView extends BaseDataView {
    interface RadarViewDelegate {
        void radarViewMapButtonPressed();
    }

    RadarViewDelegate delegate;
    private Fragment mFragment;
    private final View container;

    public RadarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.bs_view_radar, this, true);
        container = view.findViewById(R.id.bs_radarMapContainer);
        view.findViewById(R.id.bs_btn_radarMap).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) delegate.radarViewMapButtonPressed();
            }
        });
    }

    /**
     * The fragment whose child fragment manager holds the map.
     */
    public void setmFragment(Fragment fragment) {
        mFragment = fragment;
    }

    public void setLocation(BSLocationModel location) {
        // Returns silently when no host fragment is set, the host is not attached, or the location
        // is null.
        if (mFragment == null || location == null || !mFragment.isAdded()) return;
        FragmentManager manager = mFragment.getChildFragmentManager();
        SimpleMapFragment map = (SimpleMapFragment) manager.findFragmentById(container.getId());
        if (map == null) {
            map = new SimpleMapFragment(false, true);
            map.useDefaultRadarProduct = true;
            // commitNow runs the transaction at once, so the next call's findFragmentById finds
            // this map and a second map is never added.
            manager.beginTransaction().replace(container.getId(), map).commitNow();
        }
        map.setLocation(location, false);
    }
}
