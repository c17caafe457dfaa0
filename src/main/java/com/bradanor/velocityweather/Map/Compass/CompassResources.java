/*
 * Provides the compass image for map drawing, either as a Maps BitmapDescriptor or as a plain
 * Bitmap, both taken from the same resource id through the shared MediaManager at one fixed size.
 */
package com.bradanor.velocityweather.Map.Compass;

import android.content.Context;
import android.graphics.Bitmap;

import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.Core.Resources;
import com.google.android.gms.maps.model.BitmapDescriptor;

public class CompassResources {

	public static BitmapDescriptor getBitmapDescriptor(Context context){
		int resId = Resources.getCompassImageId();
		// The size is 130 density-independent pixels converted to pixels, so at density 2.0 it is
		// 260; the int cast drops any fraction, so 130 at density 1.5 gives 195.
		int size = (int)(130 * context.getResources().getDisplayMetrics().density);
		return MediaManager.getInstance().getBitmapDescriptor(context, resId, size);
	}
	
	public static Bitmap getBitmap(Context context){
		int resId = Resources.getCompassImageId();
		int size = (int)(130 * context.getResources().getDisplayMetrics().density);
		return MediaManager.getInstance().getBitmap(context, resId, size);
	}
	
}
