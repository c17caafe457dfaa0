/*
 * Shows a hurricane on the Google map as native markers, polylines and one polygon, built when the
 * layer loads from the hurricane in its TropicalLayerOptions. Every created object is kept in a
 * field so that layerDidUnload can remove it and setVisible can toggle it. Each marker is mapped
 * to its TropicalPoint, which lets onSelectMarker fill the summary dialog for a tapped point. The
 * layout of history segments, the cone base and fan points, and the cone polygon matches
 * TropicalHurricaneAnimationView. refresh does nothing.
 */
package com.bradanor.velocityweather.Map.TropicalHurricane;

import android.graphics.Color;

import com.bradanor.velocityweather.Core.LayerException;
import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.Core.TropicalHurricane;
import com.bradanor.velocityweather.Core.TropicalPoint;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.Layer.OnRefreshLayerCallback;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.UI.TropicalSummaryDialog;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TropicalLayer extends Layer {
	/**
	 * Marker kinds: past track points, the first cone point, and the later cone points.
	 */
	public enum TropicalPointType {
		HISTORY,
		BASECONE,
		FANCONE;
	}

	/**
	 * Copied from the hurricane on load; null until layerDidLoad runs.
	 */
	private LatLngBounds bounds;
	private TropicalSummaryDialog summaryDialog;
	
	protected TropicalHurricane hurricane;
	protected List<Polyline> polylines = new ArrayList<>();
	protected Polygon polygon;
	/**
	 * Lets onSelectMarker tell this layer's markers apart from others and find the point behind a
	 * tapped marker.
	 */
	protected Map<Marker, TropicalPoint> markers = new HashMap<>();

	@Override
	protected void layerDidLoad(LayerOptions options) {
		this.summaryDialog = new TropicalSummaryDialog(getContext());
		
		// The options must be a TropicalLayerOptions, or the cast throws.
		this.hurricane = ((TropicalLayerOptions)options).getHurricane();
		this.bounds = this.hurricane.getBounds();
		
		try {
			// Each marker or line is stored right after it is added. If a LayerException stops the
			// build partway, whatever was already added can still be removed on unload.
			if(!this.hurricane.history.getPoints().isEmpty()) {
				for(int i=0; i<this.hurricane.history.getPoints().size()-1; i++) {
					TropicalPoint point = (TropicalPoint) this.hurricane.history.getPoints().get(i);
					
					int color = MediaManager.getInstance().getColorForHurricane(point.classificationValue);
					// Markers are 30 pixels times the scale, so a scale of 2 gives 60-pixel icons.
					int size = (int) (30 * getScale());
					BitmapDescriptor bitmapDescriptor = TropicalResources.getHistoryPointBitmapDescriptor(getContext(), size,size,color);
					
					Marker marker = addMarker(new MarkerOptions().position(point.coordinate).visible(true).anchor(0.5f, 0.5f).icon(bitmapDescriptor));
					this.markers.put(marker, point);
					
					
					PolylineOptions polylineOptions = new PolylineOptions();
					polylineOptions.add(point.coordinate);
					polylineOptions.add(((TropicalPoint) this.hurricane.history.getPoints().get(i+1)).coordinate);
					polylineOptions.zIndex(getZIndex());
					polylineOptions.width(3 * getScale());
					// A zero class colour falls back to the fixed semi-opaque blue, as the
					// animation view does.
					polylineOptions.color(color != 0 ? color : Color.parseColor("#C82D71AD"));
					Polyline polyline = addPolyline(polylineOptions);
					this.polylines.add(polyline);
					
				}
			}
			
			TropicalPoint point = (this.hurricane.cone != null && !this.hurricane.cone.getPoints().isEmpty()) ? (TropicalPoint) this.hurricane.cone.getPoints().get(0) : null;
			if(point!=null) {
				int size = (int) (30 * getScale());
				BitmapDescriptor bitmapDescriptor = TropicalResources.getBasePointBitmapDescriptor(getContext(), point.classificationValue, size);
				Marker marker = addMarker(new MarkerOptions().position(point.coordinate).visible(true).anchor(0.5f, 0.5f).icon(bitmapDescriptor));
				this.markers.put(marker, point);
				

				// Each fan point gets its own marker, a track line back to the previous cone
				// point, and a thin line through its end points.
				for(int i=1; i<this.hurricane.cone.getPoints().size(); i++) {
					point = (TropicalPoint) this.hurricane.cone.getPoints().get(i);
					int color = MediaManager.getInstance().getColorForHurricane(point.classificationValue);
					
					size = (int) (30 * getScale());
					bitmapDescriptor = TropicalResources.getFanPointBitmapDescriptor(getContext(), point.classificationValue, size);
					marker = addMarker(new MarkerOptions().position(point.coordinate).visible(true).anchor(0.5f, 0.5f).icon(bitmapDescriptor));
					this.markers.put(marker, point);
					
					
					PolylineOptions polylineOptions = new PolylineOptions();
					polylineOptions.add(point.coordinate);
					polylineOptions.add(((TropicalPoint) this.hurricane.cone.getPoints().get(i-1)).coordinate);
					polylineOptions.zIndex(getZIndex());
					polylineOptions.width(3 * getScale());
					polylineOptions.color(color != 0 ? color : Color.parseColor("#C82D71AD"));
					Polyline polyline = addPolyline(polylineOptions);
					this.polylines.add(polyline);
					
					polylineOptions = new PolylineOptions();
					for(LatLng latLng : point.endPoints) polylineOptions.add(latLng);
					// The width is cast to int and so rounds down: a scale of 3 gives 4, where the
					// track line gets 9.
					polylineOptions.width((int)(1.5 * (getScale())));
					polylineOptions.color(Color.parseColor("#C82D71AD"));
					polylineOptions.zIndex(getZIndex());
					polyline = addPolyline(polylineOptions);
					this.polylines.add(polyline);
				}
			}
			
			if(this.hurricane.cone!=null && !this.hurricane.cone.getPolygonPoints().isEmpty()) {
				PolygonOptions polygonOptions = new PolygonOptions();
				polygonOptions.strokeColor(Color.parseColor("#C82D71AD"));
				polygonOptions.strokeWidth((int)(1.5*(getScale())));
				polygonOptions.fillColor(Color.parseColor("#8C6A6A6A"));
				polygonOptions.zIndex(getZIndex());
				polygonOptions.addAll(this.hurricane.cone.getPolygonPoints());
				// The cone fill is a translucent grey with a blue outline, drawn at the layer's
				// z-index like the lines.
				this.polygon = addPolygon(polygonOptions);
			}
		} catch (LayerException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void refresh(OnRefreshLayerCallback callback) {
		
	}
	
	@Override
	protected void layerDidUnload() {
		// Each map object is removed and then its collection cleared, so a second unload has
		// nothing left to remove.
		for(Marker marker : this.markers.keySet()) {
			marker.remove();
		}
		this.markers.clear();
		
		if(this.polygon!=null) this.polygon.remove();
		this.polygon = null;
		
		for(Polyline polyline : this.polylines) {
			polyline.remove();
		}
		this.polylines.clear();
		
		// The dialog is closed and dropped here, and it is created again on the next load.
		if(this.summaryDialog!=null) {
			this.summaryDialog.cancel();
			this.summaryDialog = null;
		}
	}
	
	@Override
	public void setVisible(boolean visible) {
		
		if(this.markers!=null && !this.markers.isEmpty()) {
			for(Marker marker : this.markers.keySet()) {
				marker.setVisible(visible);
			}
		}
		
		if(this.polygon!=null) this.polygon.setVisible(visible);
		
		if(this.polylines!=null && !this.polylines.isEmpty()) {
			for(Polyline polyline : this.polylines) {
				polyline.setVisible(visible);
			}
		}
	}

	@Override
	public void onSelectMarker(Marker marker) {
		// Ignores taps on markers from other layers and taps while the dialog is already open.
		if ((markers.get(marker) != null) && (!summaryDialog.isShowing())) {
			summaryDialog.setParameters(markers.get(marker));
			summaryDialog.setTitle("Tropical summary");
			summaryDialog.show();
		}
	}
	
	@Override
	public LatLngBounds getBounds() {
		return bounds;
	}

}
