/*
 * Turns a HurricaneHunter into what the map layer and the animation view draw: a list of point
 * models, the airplane rotation angle and the bounds. The hunter's first point becomes the
 * AIRPLANE point and every other point becomes a BASE point, and each model carries the hunter's
 * aircraftId for its summary.
 */
package com.bradanor.velocityweather.Map.HurricaneHunter;

import com.bradanor.velocityweather.Core.HurricaneHunter;
import com.bradanor.velocityweather.Core.HurricaneHunterPoint;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class HurricaneHunterLayerOptions extends LayerOptions{

	private List<HurricaneHunterPointModel> points = new ArrayList<HurricaneHunterPointModel>();
	private float airplaneRotation = 0f;
	private LatLngBounds bounds;
	
	public HurricaneHunterLayerOptions(HurricaneHunter hunter) {
		airplaneRotation = hunter.getAirplaneRotationAngle();
		bounds = hunter.getBounds();
		List<HurricaneHunterPoint> hunterPoints = hunter.getPoints();
		// A null or empty point list from the hunter leaves points as an empty list rather than
		// null, so callers can loop over it without checks.
		if (hunterPoints != null && !hunterPoints.isEmpty()){
			for (int i = 0; i < hunterPoints.size(); i ++){
				points.add(new HurricaneHunterPointModel(hunter.aircraftId, hunterPoints.get(i), (i == 0 ? HurricaneHunterPointModel.HurricaneHunterPointType.AIRPLANE : HurricaneHunterPointModel.HurricaneHunterPointType.BASE)));
			}
		}
	}

	public List<HurricaneHunterPointModel> getPoints() {
		// Returns the field itself, so any change a caller makes to the list is seen by every
		// later reader.
		return points;
	}
	
	public float getAirplaneRotation(){
		return airplaneRotation;
	}

	public LatLngBounds getBounds() {
		return bounds;
	}

}
