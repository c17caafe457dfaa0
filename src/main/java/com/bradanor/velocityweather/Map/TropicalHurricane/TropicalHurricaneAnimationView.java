/*
 * Draws a hurricane onto a canvas: the forecast cone polygon, the track segments, and a marker for
 * each point. The constructor builds all the drawing objects once from the layer's hurricane and
 * the given projection. onDraw only paints those prepared objects and computes no new geometry.
 */
package com.bradanor.velocityweather.Map.TropicalHurricane;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;

import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.Core.TropicalPoint;
import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Map.TropicalHurricane.TropicalLayer.TropicalPointType;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class TropicalHurricaneAnimationView extends AnimationView {
	/**
	 * Holds the history track segments, the cone track segments, and the thin lines through each
	 * cone point's end points.
	 */
	private List<TropicalTrackSegment> coneLines = new ArrayList<TropicalTrackSegment>();
	private List<TropicalConeArea> coneAreas = new ArrayList<TropicalConeArea>();
	private List<TropicalPointMarker> pointMarkers = new ArrayList<TropicalPointMarker>();
	private Projection projection;
	
	
	public TropicalHurricaneAnimationView(Context context, TropicalLayer layer, Projection projection) {
		super(context, layer);
		this.context = context;
		this.projection = projection;
		
		if(!layer.hurricane.history.getPoints().isEmpty()) {
			// Stops one short of the end so each point can pair with the next one; the final
			// history point gets no marker of its own here.
			for(int i=0; i<layer.hurricane.history.getPoints().size()-1; i++) {
				TropicalPoint point = (TropicalPoint) layer.hurricane.history.getPoints().get(i);
				pointMarkers.add(new TropicalPointMarker(context, projection, point, TropicalPointType.HISTORY));
				
				List<LatLng> points = new ArrayList<LatLng>();
				points.add(point.coordinate);
				points.add(((TropicalPoint) layer.hurricane.history.getPoints().get(i+1)).coordinate);
				
				int color = MediaManager.getInstance().getColorForHurricane(point.classificationValue);
				// A colour of 0 from MediaManager means no class colour, so the fixed semi-opaque
				// blue is used instead. Track lines are three times the scale wide.
				coneLines.add(new TropicalTrackSegment(projection, points, color != 0 ? color : Color.parseColor("#C82D71AD"), getScale()*3));
			}
		}
		
		
		// Null when there is no cone or the cone has no points. In that case no base or fan
		// markers and no cone segments are built.
		TropicalPoint point = (layer.hurricane.cone != null && !layer.hurricane.cone.getPoints().isEmpty()) ? (TropicalPoint) layer.hurricane.cone.getPoints().get(0) : null;
		if(point!=null) {
			pointMarkers.add(new TropicalPointMarker(context, projection, point, TropicalPointType.BASECONE));
			// Starts at 1 so each fan point joins back to the point before it; cone point 0 is the
			// base marker.
			for(int i=1; i<layer.hurricane.cone.getPoints().size(); i++) {
				point = (TropicalPoint) layer.hurricane.cone.getPoints().get(i);
				int color = MediaManager.getInstance().getColorForHurricane(point.classificationValue);
				
				pointMarkers.add(new TropicalPointMarker(context, projection, point, TropicalPointType.FANCONE));
				
				List<LatLng> points = new ArrayList<LatLng>();
				points.add(point.coordinate);
				points.add(((TropicalPoint) layer.hurricane.cone.getPoints().get(i-1)).coordinate);
				
				coneLines.add(new TropicalTrackSegment(projection, points, color != 0 ? color : Color.parseColor("#C82D71AD"), getScale()*3));
				// Draws the line through this point's end points in the outline colour, half as
				// wide as the track.
				coneLines.add(new TropicalTrackSegment(projection, point.endPoints, Color.parseColor("#C82D71AD"), getScale()*1.5f));
			}
		}
		
		if(layer.hurricane.cone!=null && !layer.hurricane.cone.getPolygonPoints().isEmpty()) {
			coneAreas.add(new TropicalConeArea(projection, layer.hurricane.cone.getPolygonPoints(), Color.parseColor("#8C6A6A6A"), Color.parseColor("#C82D71AD"), getScale()*1.5f));
		}
		
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Paint order matters: the cone fill and outline go first, then the lines, then the
		// markers, so markers sit on top.
		for(TropicalConeArea area : coneAreas) {
			canvas.drawPath(area.path, area.fillPaint);
			canvas.drawPath(area.path, area.strokePaint);
		}
		for(TropicalTrackSegment segment : coneLines) {
			canvas.drawPath(segment.path, segment.paint);
		}
		
		for(TropicalPointMarker marker : pointMarkers) {
			if(marker.bitmap != null && !marker.bitmap.isRecycled()) {
				// Centres the bitmap on the marker point by offsetting half its width and height.
				// A missing or recycled bitmap falls back to a plain circle.
				canvas.drawBitmap(marker.bitmap, marker.point.x - (marker.bitmap.getWidth()/2), marker.point.y - (marker.bitmap.getHeight()/2), marker.paint);
			} else {
				canvas.drawCircle(marker.point.x, marker.point.y, marker.radius, marker.paint);
			}
		}
	}

}
