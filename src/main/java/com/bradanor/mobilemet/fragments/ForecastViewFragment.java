/*
 * Extends the SDK forecast screen with app ads, a Firebase load event, and a units listener that
 * saves app options when the forecast controller reports a units change. The listener is added on
 * each view creation and removed on each view destruction. The radar view's map button switches to
 * the standard map tab.
 */
package com.bradanor.mobilemet.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bradanor.mobilemet.Util;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.modules.application.controllers.TabController;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.controllers.BaronForecastListener;
import com.sybemex.forecastsdk.ui.forecast.BSForecastFragment;
import com.google.firebase.analytics.FirebaseAnalytics;

public class ForecastViewFragment extends BSForecastFragment {
    private FirebaseAnalytics analytics;
    private BaronForecastListener forecastListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // adUnits is an inherited field, filled from the app's ad setup before the base view is
        // built.
        adUnits = Util.setupAdsForForecast(this);
        setDelegate(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        analytics = FirebaseAnalytics.getInstance(getContext());
        analytics.logEvent("Currents_And_Forecast_Loaded", null);
        BaronForecast.getInstance().addUpdateListener(getForecastListener());
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BaronForecast.getInstance().removeUpdateListener(getForecastListener());
    }

    /**
     * Created lazily and then reused, so removeUpdateListener gets the same instance that
     * addUpdateListener registered and can match it.
     */
    private BaronForecastListener getForecastListener() {
        if(forecastListener == null) {
            forecastListener = new BaronForecastListener() {
                @Override
                public void unitsUpdated() {
                    SybeMexApplication.getInstance().saveOptions();
                }
            };
        }
        return forecastListener;
    }

    @Override
    public void radarViewMapButtonPressed() {
        SybeMexApplication.getInstance().tabController.requestTab(TabController.TabType.STD_MAP);
    }
}
