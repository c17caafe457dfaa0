/*
 * Shows a small map of one location. It hosts the weather map SDK's map fragment, requests the map
 * once per view, and on readiness applies the gesture setting and, if asked, the default radar
 * layer. setLocation may be called before or after the map is ready. Before readiness it only
 * stores the location, which onWeatherMapReady then applies without animation. After readiness it
 * moves the camera at once and redraws the single marker. The radar and zoom constants here are
 * package-private and also used by BSMapFragment.
 */
package com.sybemex.forecastsdk.ui.maps;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileProductLayerOptions;
import com.bradanor.velocityweather.Map.WeatherMapFragment;
import com.bradanor.velocityweather.Map.WeatherMapView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.models.BSLocationModel;

/**
 * A small map of one location: the weather map SDK's WeatherMapFragment, optionally with the
 * default radar product and a marker at the location, optionally without gestures.
 */
public class SimpleMapFragment extends Fragment implements WeatherMapView.OnWeatherMapReadyCallback {
    /**
     * Passed as the layer's configuration and also to the legend in BSMapFragment, so both
     * fragments request the same tile set.
     */
    static final String RADAR_PRODUCT_CONFIG = "Standard-Mercator";
    static final float RADAR_TIMESTEP = 5f;
    /**
     * Camera zoom used for a centred location by both this fragment and BSMapFragment.
     */
    static final float LOCATION_ZOOM = 7f;

    /**
     * Read only in onWeatherMapReady, so it must be set before the map becomes ready to have any
     * effect.
     */
    public boolean useDefaultRadarProduct = false;

    private boolean interactive = true;
    private boolean showLocation = true;
    private BSLocationModel location;
    protected WeatherMapView weatherMap;
    private boolean mapRequested = false;
    private Marker locationMarker;

    /**
     * Used when the framework recreates the fragment. interactive and showLocation are not saved,
     * so a recreated fragment falls back to their defaults of true.
     */
    public SimpleMapFragment() {
    }

    /**
     * The suppressed check concerns this non-default constructor, whose values are not restored
     * when the fragment is recreated.
     */
    @SuppressLint("ValidFragment")
    public SimpleMapFragment(boolean interactive, boolean showLocation) {
        this.interactive = interactive;
        this.showLocation = showLocation;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bs_fragment_simple_map, container, false);
        getChildFragmentManager().beginTransaction().replace(R.id.bs_weatherMapContainer, new WeatherMapFragment()).commitNow();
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
        // A non-interactive map ignores all touch gestures (pan, zoom, tilt, rotate) but can still
        // be moved in code.
        map.getUiSettings().setAllGesturesEnabled(interactive);
        if (useDefaultRadarProduct) {
            weatherMapView.addLayer(new TileProductLayerOptions(BaronForecast.getInstance().getDefaultForecastRadarProductCode(),
                    RADAR_PRODUCT_CONFIG, RADAR_TIMESTEP));
        }
        // Applies a location stored by setLocation before the map was ready. It jumps there
        // without animation, whatever animate was passed at that time.
        if (location != null) showLocation(false);
    }

    /**
     * Centres the map on the location (once the map is ready, if it is not yet).
     */
    public void setLocation(BSLocationModel location, boolean animate) {
        this.location = location;
        // Before the map is ready, the location is only stored, and onWeatherMapReady shows it
        // later.
        if (weatherMap != null) showLocation(animate);
    }

    public BSLocationModel getLocation() {
        return location;
    }

    /**
     * Requires weatherMap and location to be non-null, which both callers check before calling.
     */
    private void showLocation(boolean animate) {
        GoogleMap map = weatherMap.getMap();
        if (animate) map.animateCamera(CameraUpdateFactory.newLatLngZoom(location.getCoordinate(), LOCATION_ZOOM));
        else map.moveCamera(CameraUpdateFactory.newLatLngZoom(location.getCoordinate(), LOCATION_ZOOM));
        if (showLocation) {
            // The earlier marker is removed first, so a marker appears only at the latest
            // location.
            if (locationMarker != null) locationMarker.remove();
            locationMarker = map.addMarker(new MarkerOptions().position(location.getCoordinate()));
        }
    }
}
