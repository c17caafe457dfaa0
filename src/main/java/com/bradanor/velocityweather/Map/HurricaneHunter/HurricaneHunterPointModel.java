/*
 * Holds one track point for the map: its position, its type, and a multi-line info text built once
 * in the constructor. The text always starts with the flight id and adds altitude, wind speed and
 * time lines only when those fields are non-null.
 */
package com.bradanor.velocityweather.Map.HurricaneHunter;

import com.bradanor.velocityweather.Core.HurricaneHunterPoint;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class HurricaneHunterPointModel {

	/**
	 * The type decides the icon and whether selection swaps it: AIRPLANE for the first point of a
	 * flight and BASE for the rest.
	 */
	public enum HurricaneHunterPointType {

		BASE,
		AIRPLANE;
		
	}

	private LatLng coordinate;
	private String summary;
	private HurricaneHunterPointType type;
	
	public HurricaneHunterPointModel(String aircraftId, HurricaneHunterPoint point, HurricaneHunterPointType type){
		this.type = type;
		coordinate = point.coordinate;
		String summary = "Flight ID: " + aircraftId;
		if (point.altitude != null)
			summary += "\nAltitude: " + point.altitude.getDescription();
		if (point.windSpeed != null)
			summary += "\nWind Speed: " + point.windSpeed.getDescription();
		if (point.time != null)
			summary += "\nData: " + point.getStringDate();
		this.summary = summary;
	}
	
	public MarkerOptions getPointMarkerOptions(){
		// An anchor of 0.5, 0.5 centres the icon on the coordinate, just as the animation view
		// centres its bitmaps.
		return new MarkerOptions().position(coordinate).anchor(0.5f, 0.5f);
	}

	public HurricaneHunterPointType getType() {
		return type;
	}

	public String getSummary() {
		return summary;
	}

	public LatLng getCoordinate() {
		return coordinate;
	}
	
}
