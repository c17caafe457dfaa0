/*
 * Draws a hurricane hunter flight straight onto a canvas over the map: a yellow track through the
 * screen position of each point, then an icon centred on each point. The point list, the airplane
 * rotation and both bitmaps are read once in the constructor from the layer's options and from
 * HurricaneHunterResources. The Projection passed in then is the one used on every draw to turn
 * coordinates into screen pixels. The first point gets the airplane bitmap, turned by the stored
 * angle, and every later point gets the unselected point bitmap.
 */
package com.bradanor.velocityweather.Map.HurricaneHunter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.bradanor.velocityweather.Map.AnimationView;
import com.google.android.gms.maps.Projection;

import java.util.List;

public class HurricaneHunterAnimationView extends AnimationView{

	private Bitmap airplaneBitmap;
	private Bitmap unselectedPointBitmap;
	
	private List<HurricaneHunterPointModel> points;
	private float airplaneRotation = 0f;
	
	private Projection projection;
	
	Paint pointPaint = new Paint();
	Paint trackPaint = new Paint();
	Path trackPath = new Path();
	
	public HurricaneHunterAnimationView(Context context, HurricaneHunterLayer layer, Projection projection) {
		super(context, layer);
		HurricaneHunterLayerOptions options = (HurricaneHunterLayerOptions)layer.getOptions();
		points = options.getPoints();
		airplaneRotation = options.getAirplaneRotation();
		this.projection = projection;
		airplaneBitmap = HurricaneHunterResources.getAirplanePointBitmap(context);
		unselectedPointBitmap = HurricaneHunterResources.getUnselectedPointBitmap(context);
		
		trackPaint.setColor(Color.YELLOW);
		trackPaint.setStyle(Paint.Style.STROKE);
		// Scaling by getScale() gives the track the same 3f * getScale() width that
		// HurricaneHunterLayer uses for its polyline.
		trackPaint.setStrokeWidth(3f * getScale());
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int i = 0; i < points.size(); i ++){
			HurricaneHunterPointModel pm = points.get(i);
			// Screen positions are worked out again on every draw, using the Projection kept from
			// construction.
			Point p = projection.toScreenLocation(pm.getCoordinate());
			// The first point starts the path and each later point adds a segment, so the list
			// order is the order in which the track is drawn.
			if (i == 0){
				trackPath.moveTo(p.x, p.y);
			} else {
				trackPath.lineTo(p.x, p.y);
			}
		}
		// The track is drawn before any icon so that the icons sit on top of the line.
		canvas.drawPath(trackPath, trackPaint);
		for (int i = 0; i < points.size(); i ++){
			HurricaneHunterPointModel pm = points.get(i);
			Point p = projection.toScreenLocation(pm.getCoordinate());
			if (i == 0){
				// the first point is the airplane, drawn rotated around its own position
				canvas.save();
				canvas.rotate(airplaneRotation, p.x, p.y);
				// Subtracting half the width and height centres the bitmap on the point, so a
				// 200-pixel bitmap at x 500 is drawn from x 400.
				canvas.drawBitmap(airplaneBitmap, p.x - (airplaneBitmap.getWidth() * 0.5f), p.y - (airplaneBitmap.getHeight() * 0.5f), pointPaint);
				canvas.restore();
			} else {
				canvas.drawBitmap(unselectedPointBitmap, p.x - (unselectedPointBitmap.getWidth() * 0.5f), p.y - (unselectedPointBitmap.getHeight() * 0.5f), pointPaint);
			}
		}
	}

}
