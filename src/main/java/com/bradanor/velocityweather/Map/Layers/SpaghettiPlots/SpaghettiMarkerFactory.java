/*
 * Builds Google Maps marker icons for spaghetti plot points: a white filled circle ringed in a
 * stroke color, with a larger white fill when selected. The descriptor and the bitmap behind it
 * are both cached in MediaManager under the same size, color and selection key, so later calls
 * with equal arguments reuse the first result.
 */
package com.bradanor.velocityweather.Map.Layers.SpaghettiPlots;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.bradanor.velocityweather.Core.MediaManager;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.util.Locale;

final class SpaghettiMarkerFactory {

	static BitmapDescriptor getMarkerDescriptor(int markerWidth, int markerHeight,
												int strokeColor, boolean selected, float display_density)
	{
		// Key example: 40x40, Color.RED (-65536), unselected gives
		// "Spaghetti_Marker_40x40_-65536_false", and each distinct argument set caches its own
		// icon.
		String bitmapKey = String.format(Locale.US, "Spaghetti_Marker_%dx%d_%d_%b",
				markerWidth, markerHeight, strokeColor, selected);

		BitmapDescriptor descriptor = MediaManager.getInstance().getBitmapDescriptorFromCache(bitmapKey);
		if(descriptor == null) {

			String key = String.format(Locale.US, "Spaghetti_Marker_%dx%d_%d_%b",
					markerWidth, markerHeight, strokeColor, selected);

			Bitmap bitmap = MediaManager.getInstance().getBitmapFromCache(key);

			// A recycled cached bitmap cannot be drawn, so it is redrawn as if it were absent.
			if (bitmap == null || bitmap.isRecycled()) {

				bitmap = Bitmap.createBitmap(markerWidth, markerHeight, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);

				// A transparent stroke color leaves the bitmap blank, and that blank bitmap is
				// still cached and returned.
				if (strokeColor != Color.TRANSPARENT) {
					/* Border */
					Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
					paint.setStyle(Paint.Style.FILL);
					paint.setColor(Color.WHITE);
					if(!selected) {
						// Integer division: a 40x40 marker gets a ring of radius 10 at (20,20).
						// When selected at density 2, the white fill grows to radius 14 so it
						// shows outside the ring.
						canvas.drawCircle(markerWidth / 2, markerHeight / 2, markerHeight / 4, paint);
					} else {
						canvas.drawCircle(markerWidth / 2, markerHeight / 2, markerHeight / 4 + (2*display_density), paint);
					}
					paint.setColor(strokeColor);
					paint.setStrokeWidth(2*display_density);
					paint.setStyle(Paint.Style.STROKE);
					canvas.drawCircle(markerWidth / 2, markerHeight / 2, markerHeight / 4, paint);
				}

				MediaManager.getInstance().addBitmapToCache(key, bitmap);
			}
			descriptor = BitmapDescriptorFactory.fromBitmap(bitmap);

			MediaManager.getInstance().addBitmapDescriptorToCache(bitmapKey, descriptor);
		}

		return descriptor;
	}
}
