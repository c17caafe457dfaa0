/*
 * Wraps the SDK map fragment. On every view creation, after the base view is built, it attaches
 * the app's ad setup to that root and logs a Firebase Map_Loaded event.
 */
package com.bradanor.mobilemet.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bradanor.mobilemet.Util;
import com.sybemex.forecastsdk.ui.maps.BSMapFragment;
import com.google.firebase.analytics.FirebaseAnalytics;

public class MapViewFragment extends BSMapFragment {
    private FirebaseAnalytics analytics;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater,container,savedInstanceState);
        Util.setupAd(this,root);
        analytics = FirebaseAnalytics.getInstance(getContext());
        analytics.logEvent("Map_Loaded",null);
        return root;
    }
}
