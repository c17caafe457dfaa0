/*
 * Rebuilds the location list on each resume and installs a new FragmentStatePagerAdapter over it,
 * so the pages match the current favourites, device setting and active location. Each page gets
 * this fragment as data source, the current delegate (this fragment unless setDelegate replaced
 * it) and the ad units. Swiping writes the shown page's uuid back to BSActiveLocationManager, and
 * a units change on BaronForecast tells every live page to redraw its metrics; that listener is
 * added in onCreateView and removed in onDestroyView, matching the view's lifetime.
 */
package com.sybemex.forecastsdk.ui.forecast;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BSActiveLocationManager;
import com.sybemex.forecastsdk.controllers.BSDeviceManager;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.controllers.BaronForecastListener;
import com.sybemex.forecastsdk.interfaces.BSLocationDataSource;
import com.sybemex.forecastsdk.interfaces.BSLocationDelegate;
import com.sybemex.forecastsdk.models.BSAdInfo;
import com.sybemex.forecastsdk.models.BSDeviceLocationModel;
import com.sybemex.forecastsdk.models.BSLocationModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The forecast page: one BSForecastLocationFragment per location (the device location first when
 * the user has it on, then the favourites; the active location is moved to the front), paged
 * sideways. The shown page becomes the active location. Each location's weather is refreshed
 * when the page resumes.
 */
public class BSForecastFragment extends Fragment implements BSLocationDataSource, BSLocationDelegate {
    /**
     * Never assigned in this class (it is protected); it is handed as-is to each page when the
     * adapter creates it, so pages receive null if nothing has set it by then.
     */
    protected ArrayList<BSAdInfo> adUnits;

    /**
     * Defaults to this fragment, whose radarViewMapButtonPressed opens the host map; a delegate
     * set later reaches only pages created after the change.
     */
    private BSLocationDelegate delegate = this;
    private List<BSLocationModel> locations = new ArrayList<>();
    private ViewPager pager;
    private TextView emptyView;

    private final BaronForecastListener unitsListener = new BaronForecastListener() {
        @Override
        public void unitsUpdated() {
            // Only pages the child fragment manager currently holds are told about the change.
            for (Fragment page : getChildFragmentManager().getFragments()) {
                if (page instanceof BSForecastLocationFragment) ((BSForecastLocationFragment) page).updateMetrics();
            }
        }
    };

    public void setDelegate(BSLocationDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bs_fragment_forecast, container, false);
        pager = (ViewPager) view.findViewById(R.id.bs_forecastPager);
        emptyView = (TextView) view.findViewById(R.id.bs_tv_forecastEmpty);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // locations is the list from the latest onResume, the same one the adapter pages
                // over, so the position maps to the right uuid.
                BSActiveLocationManager.getInstance().setSelectedLocation(locations.get(position).getUuid());
            }
        });
        BaronForecast.getInstance().addUpdateListener(unitsListener);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Setting a new adapter on every resume rebuilds all pages, picking up added or removed
        // favourites and a new front location.
        locations = loadLocations();
        emptyView.setVisibility(locations.isEmpty() ? View.VISIBLE : View.GONE);
        pager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                BSLocationModel location = locations.get(position);
                BSForecastLocationFragment page = BSForecastLocationFragment.newInstance(location.getUuid(), location instanceof BSDeviceLocationModel);
                page.setDataSource(BSForecastFragment.this);
                page.setDelegate(delegate);
                page.setAdUnits(adUnits);
                return page;
            }

            @Override
            public int getCount() {
                return locations.size();
            }
        });
        for (BSLocationModel location : locations) location.refreshWeatherData();
    }

    @Override
    public void onDestroyView() {
        BaronForecast.getInstance().removeUpdateListener(unitsListener);
        super.onDestroyView();
    }

    /**
     * Starts from BSFavLocManager's favourites, inserts the device location at index 0 when it is
     * valid and user-enabled, then moves the active location to the front; with favourites [A, B]
     * and device D the list is [D, A, B] before that move.
     */
    private static List<BSLocationModel> loadLocations() {
        List<BSLocationModel> list = BSFavLocManager.getInstance().getLocations();
        BSDeviceLocationModel device = BSDeviceManager.getInstance().getValidAndUserEnabledDeviceLocation();
        if (device != null) list.add(0, device);
        BSActiveLocationManager.getInstance().moveActiveToFront(list);
        return list;
    }

    @Override
    public BSLocationModel getDeviceLocation() {
        return BSDeviceManager.getInstance().getDeviceLocation(false, false, false);
    }

    @Override
    public BSLocationModel getLocationForId(String locationId) {
        return BSFavLocManager.getInstance().getLocationForId(locationId);
    }

    /**
     * Hands the shown location to the host's map button handler, if it has one.
     */
    @Override
    public void radarViewMapButtonPressed() {
        // Does nothing without a host handler, before the view exists, or with no locations;
        // otherwise sends the current page's coordinate as a one-element array.
        if (BaronForecast.mapButtonHander != null && pager != null && !locations.isEmpty()) {
            BSLocationModel shown = locations.get(pager.getCurrentItem());
            BaronForecast.mapButtonHander.showMapAtLatLon(new LatLng[]{shown.getCoordinate()});
        }
    }
}
