/*
 * Shows a hurricane hunter flight on a Google map as Maps objects: one yellow polyline through the
 * points and one marker for each point, with the airplane point's marker rotated. layerDidLoad
 * builds these from HurricaneHunterLayerOptions and records each marker against its point model in
 * markerModels. onSelectMarker, getInfoView and setVisible all work from that map, and
 * layerDidUnload removes the objects and empties it. Icons come from the HurricaneHunterResources
 * caches. refresh does nothing, so the contents change only when the layer is loaded again.
 */
package com.bradanor.velocityweather.Map.HurricaneHunter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradanor.velocityweather.Core.LayerException;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.R;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HurricaneHunterLayer extends Layer{

	private Polyline trackPolyline;
	/**
	 * Links each marker this layer added to its point model; selection, visibility, removal and
	 * info views act only on the markers held here.
	 */
	private Map<Marker, HurricaneHunterPointModel> markerModels = new HashMap<Marker, HurricaneHunterPointModel>();
	
	private BitmapDescriptor unselectedPointIcon;
	private BitmapDescriptor selectedPointIcon;
	private BitmapDescriptor airplaneIcon;
	
	/**
	 * Set from the options in layerDidLoad, so it is null until the layer has loaded.
	 */
	private LatLngBounds bounds;
	
	@Override
	protected void layerDidLoad(LayerOptions options) {
		HurricaneHunterLayerOptions hhOptions = (HurricaneHunterLayerOptions)options;
		bounds = hhOptions.getBounds();
		selectedPointIcon = HurricaneHunterResources.getSelectedPointBitmapDescriptor(getContext());
		unselectedPointIcon = HurricaneHunterResources.getUnselectedPointBitmapDescriptor(getContext());
		airplaneIcon = HurricaneHunterResources.getAirplaneBitmapDescriptor(getContext());
		List<HurricaneHunterPointModel> points = hhOptions.getPoints();
		// If adding the polyline fails, the error is printed and trackPolyline stays null;
		// layerDidUnload and setVisible both check for that.
		try { trackPolyline = addPolyline(getTrackPolylineOptions(points)); } catch (LayerException e) { e.printStackTrace(); }
		if (points != null && !points.isEmpty()){
			for (HurricaneHunterPointModel m : points){
				MarkerOptions pointMarkerOptions = m.getPointMarkerOptions();
				// The airplane marker takes the rotation angle from the options and its own icon,
				// and an info window anchor of 0.5, 0.5 places the window at the centre of the
				// icon; every other point gets the unselected icon.
				if (m.getType() == HurricaneHunterPointModel.HurricaneHunterPointType.AIRPLANE){
					pointMarkerOptions.rotation(hhOptions.getAirplaneRotation());
					pointMarkerOptions.icon(airplaneIcon);
					pointMarkerOptions.infoWindowAnchor(0.5f, 0.5f);
				} else {
					pointMarkerOptions.icon(unselectedPointIcon);
				}
				try {
					Marker mark = addMarker(pointMarkerOptions);
					// A marker is recorded only when addMarker succeeds, so a marker that fails to
					// add is never selected, hidden or removed later.
					markerModels.put(mark, m);
				} catch (LayerException e) { e.printStackTrace(); }
			}
		}
	}

	@Override
	protected void layerDidUnload() {
		if (trackPolyline != null){
			trackPolyline.remove();
			trackPolyline = null;
		}
		// Each marker is removed from the map before the map is cleared, since the keys are the
		// only references this layer keeps.
		for (Marker m : markerModels.keySet()){
			m.remove();
		}
		markerModels.clear();
		selectedPointIcon = null;
		unselectedPointIcon = null;
		airplaneIcon = null;
	}

	@Override
	public void refresh(OnRefreshLayerCallback callback) { }

	@Override
	public void onSelectMarker(Marker marker) {
		for (Map.Entry<Marker, HurricaneHunterPointModel> kvp : markerModels.entrySet()){
			Marker m = kvp.getKey();
			HurricaneHunterPointModel pm = kvp.getValue();
			// A null marker takes the first branch for every entry, so it deselects everything.
			// Only BASE points swap icons between unselected and selected; the airplane keeps its
			// icon and only has its info window shown or hidden.
			if (marker == null || !marker.equals(m)){
				if (pm.getType() == HurricaneHunterPointModel.HurricaneHunterPointType.BASE)
					m.setIcon(unselectedPointIcon);
				m.hideInfoWindow();
			} else {
				if (pm.getType() == HurricaneHunterPointModel.HurricaneHunterPointType.BASE)
					m.setIcon(selectedPointIcon);
				m.showInfoWindow();
			}
		}
	}

	@Override
	public View getInfoView(Context context, Marker marker) {
		// Returns null for any marker that is not in markerModels.
		HurricaneHunterPointModel model = markerModels.get(marker);
		if (model == null)
			return null;
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Only the subtitle field is used, and it holds the model's multi-line summary; the title
		// and both images are hidden.
		View infoView = inflater.inflate(R.layout.info_window_layout, null);
		((TextView)infoView.findViewById(R.id.infoWindow_TextView_title)).setVisibility(View.GONE);
		((TextView)infoView.findViewById(R.id.infoWindow_TextView_subtitle)).setText(model.getSummary());
		((ImageView)infoView.findViewById(R.id.infoWindow_ImageView_weatherImage)).setVisibility(View.GONE);
		((ImageView)infoView.findViewById(R.id.infoWindow_ImageView_arrowImage)).setVisibility(View.GONE);
		return infoView;
	}

	public PolylineOptions getTrackPolylineOptions(List<HurricaneHunterPointModel> trackPoints) {
		PolylineOptions options = new PolylineOptions();
		options.color(Color.YELLOW);
		// The polyline takes the layer's z-index, and its width matches the 3f * getScale() stroke
		// used by the animation view.
		options.zIndex(getZIndex());
		options.width(3f * getScale());
		// A null list or a single point adds no coordinates, because one point cannot form a line,
		// so the polyline comes out empty.
		if (trackPoints != null && trackPoints.size() > 1){
			for (HurricaneHunterPointModel m : trackPoints){
				options.add(m.getCoordinate());
			}
		}
		return options;
	}
	
	@Override
	public void setVisible(boolean visible) {
		if (trackPolyline != null)
			trackPolyline.setVisible(visible);
		for (Marker m : markerModels.keySet()){
			m.setVisible(visible);
		}
	}

	@Override
	public LatLngBounds getBounds() {
		return bounds;
	}

}
