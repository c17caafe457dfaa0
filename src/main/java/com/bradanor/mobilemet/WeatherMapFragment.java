package com.bradanor.mobilemet;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bradanor.velocityweather.Map.WeatherMapView;

public class WeatherMapFragment extends Fragment {
	private WeatherMapView mapView;
	
	public WeatherMapView getMapView() { return mapView; }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,  
			Bundle savedInstanceState) 
	{
		View root = inflater.inflate(R.layout.map_info, container, false);
		mapView = (WeatherMapView) root.findViewById(R.id.map);
		// The map view needs its lifecycle calls forwarded; it is created with the saved state here
		// and resumed, paused and destroyed along with the fragment.
		mapView.onCreate(savedInstanceState);
		return root;
	}
	
	@Override
	public void onActivityCreated(Bundle arg0) {
		super.onActivityCreated(arg0);
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}
	
	@Override
	public void onPause() {
		mapView.onPause();
		super.onPause();
	}
	
	@Override
	public void onDestroyView() {
		mapView.onDestroy();
		super.onDestroyView();
	}
}
