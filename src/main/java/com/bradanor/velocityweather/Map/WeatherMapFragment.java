/*
 * Hosts a MapView and forwards the fragment's lifecycle calls to it, since a MapView must receive
 * them from its host. The map is handed out asynchronously, wrapped in a WeatherMapView.
 */
package com.bradanor.velocityweather.Map;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bradanor.velocityweather.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

public class WeatherMapFragment extends Fragment {

    private MapView mapView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_weather_map, container, false);
        setHasOptionsMenu(true);

        mapView = (MapView) view.findViewById(R.id.mapView);
        // The fragment's saved state is passed on so the map can restore itself.
        mapView.onCreate(savedInstanceState);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Destroyed with the view rather than in onDestroy, matching its creation in onCreateView.
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /**
     * Needs onCreateView to have run, since mapView is set there; each call wraps the ready map in
     * a new WeatherMapView.
     */
    public void getWeatherMapAsync(@NonNull WeatherMapView.OnWeatherMapReadyCallback callback) {
        mapView.getMapAsync(googleMap -> onMapReady(callback, googleMap));
    }

    private void onMapReady(final WeatherMapView.OnWeatherMapReadyCallback callback, final GoogleMap googleMap) {
        callback.onWeatherMapReady(new WeatherMapView(getContext(), googleMap));
    }

}
