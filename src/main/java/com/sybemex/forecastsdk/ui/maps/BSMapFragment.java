/*
 * Shows the full-screen weather map. It hosts the weather map SDK's map fragment and waits for
 * that map asynchronously. When the map is ready, it sets the map type and adds the default radar
 * layer. It then puts the radar legend and an animation bar under the map and moves the camera
 * once to the point chosen by centre(). Choosing that point uses up one-shot requests stored on
 * the BaronForecast singleton, such as alert locations or a pending location. Those requests are
 * cleared, so the next map opened falls back to the next rule.
 */
package com.sybemex.forecastsdk.ui.maps;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileProductLayerOptions;
import com.bradanor.velocityweather.Map.WeatherMapFragment;
import com.bradanor.velocityweather.Map.WeatherMapView;
import com.bradanor.velocityweather.UI.Animation.AnimationBar;
import com.bradanor.velocityweather.UI.Animation.AnimationBarView;
import com.bradanor.velocityweather.UI.LegendsBar.LegendsBarView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.sybemex.forecastsdk.controllers.BSActiveLocationManager;
import com.sybemex.forecastsdk.controllers.BSDeviceManager;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.models.BSLocationModel;

import java.util.List;

/**
 * The full weather map page: the weather map SDK's WeatherMapFragment with the default radar
 * product, its legend and the time bar, centred on a requested pan destination, else on the alert locations the app
 * hands the SDK, else on the location the SDK asks to centre on, else on the active location.
 */
public class BSMapFragment extends Fragment implements WeatherMapView.OnWeatherMapReadyCallback {
    protected WeatherMapView weatherMap;
    protected LegendsBarView legendsBarView;
    protected AnimationBar animationBar;
    /**
     * Reset to false for each new view in onCreateView and set in onStart, so getWeatherMapAsync
     * is called once per created view, not on every restart.
     */
    private boolean mapRequested = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bs_fragment_map, container, false);
        // commitNow places the child map fragment immediately, so onStart can find it by container
        // id. replace gives each recreated view its own new WeatherMapFragment.
        getChildFragmentManager().beginTransaction().replace(R.id.bs_weatherMapContainer, new WeatherMapFragment()).commitNow();
        // A new view has a new child map fragment, which needs its own map request in onStart.
        mapRequested = false;
        return view;
    }

    /**
     * The map fragment's view exists once this fragment has started; the map is asked for once per view.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!mapRequested) {
            mapRequested = true;
            ((WeatherMapFragment) getChildFragmentManager().findFragmentById(R.id.bs_weatherMapContainer)).getWeatherMapAsync(this);
        }
    }

    @Override
    public void onWeatherMapReady(@NonNull WeatherMapView weatherMapView) {
        weatherMap = weatherMapView;
        GoogleMap map = weatherMapView.getMap();
        // Only the exact string "satellite" gives satellite tiles. Any other value, including
        // null, gives the normal map, because equals is called on the literal.
        map.setMapType("satellite".equals(BaronForecast.getInstance().getDefaultMapType()) ? GoogleMap.MAP_TYPE_SATELLITE : GoogleMap.MAP_TYPE_NORMAL);
        // The same product code feeds both the tile layer and its legend, so the legend always
        // matches the radar shown.
        String product = BaronForecast.getInstance().getDefaultForecastRadarProductCode();
        weatherMapView.addLayer(new TileProductLayerOptions(product, SimpleMapFragment.RADAR_PRODUCT_CONFIG, SimpleMapFragment.RADAR_TIMESTEP));
        // The radar's legend and the time bar that animates the map's layers.
        ViewGroup bars = (ViewGroup) getView().findViewById(R.id.bs_mapBars);
        legendsBarView = new LegendsBarView(getContext());
        legendsBarView.getLegendsBar().addLegend(null, product, SimpleMapFragment.RADAR_PRODUCT_CONFIG);
        bars.addView(legendsBarView);
        // The animation bar is built on the map view, so it steps through the layers just added.
        // AnimationBarView is only its on-screen control.
        animationBar = new AnimationBar(weatherMapView);
        bars.addView(new AnimationBarView(getContext(), animationBar));
        LatLng centre = centre();
        // When centre() finds nothing, the camera stays wherever the SDK left it.
        if (centre != null) map.moveCamera(CameraUpdateFactory.newLatLngZoom(centre, SimpleMapFragment.LOCATION_ZOOM));
    }

    /**
     * Picks the camera target in priority order: a requested auto-pan point, then the alert
     * locations, then the location the SDK was asked to centre on, then the first saved location.
     * Every branch except auto-pan clears what it read.
     */
    private LatLng centre() {
        BaronForecast forecast = BaronForecast.getInstance();
        if (forecast.isMapAutoPanRequested()) {
            // The auto-pan request is not cleared here, so it wins every time the map is created
            // while the flag stays set.
            return new LatLng(forecast.getMapAutoPanLat(), forecast.getMapAutoPanLon());
        }
        if (forecast.isAlertLocationSet()) {
            // setAlertLocations (alert details, push, widget) or setAlertLocation; read once
            LatLng[] alerts = forecast.getAlertLocations();
            // The single alert point is used when the list is null or empty.
            LatLng target = new LatLng(forecast.getAlertLat(), forecast.getAlertLon());
            if (alerts != null && alerts.length > 0) {
                LatLngBounds.Builder bounds = LatLngBounds.builder();
                for (LatLng alert : alerts) bounds.include(alert);
                // With several alerts the camera goes to the middle of their bounding box. For
                // example, (10, 20) and (30, 40) give (20, 30).
                target = bounds.build().getCenter();
            }
            // Both alert forms are cleared, so reopening the map does not jump back to the same
            // alert.
            forecast.clearAlertLocation();
            forecast.clearAlertLocations();
            return target;
        }
        if (forecast.centerMapOnLocation != null) {
            LatLng target = forecast.centerMapOnLocation.getCoordinate();
            // Cleared after reading, so this request centres the map only once.
            forecast.centerMapOnLocation = null;
            return target;
        }
        List<BSLocationModel> locations = BSFavLocManager.getInstance().getLocations();
        BSLocationModel device = BSDeviceManager.getInstance().getValidAndUserEnabledDeviceLocation();
        // The device location is put at index 0, ahead of the favourites. moveActiveToFront then
        // reorders this combined list, and its first entry becomes the centre.
        if (device != null) locations.add(0, device);
        BSActiveLocationManager.getInstance().moveActiveToFront(locations);
        // With no favourites and no usable device location the list is empty, so null is returned
        // and the camera is not moved.
        return locations.isEmpty() ? null : locations.get(0).getCoordinate();
    }
}
