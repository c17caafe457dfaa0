/*
 * Makes the marker images for hurricane points, both as plain Bitmaps and as Google Maps
 * BitmapDescriptors. History points are filled circles drawn in code. They are cached in
 * MediaManager under a key built from width, height and colour, and drawn again only if the cached
 * bitmap is missing or recycled. Base and fan points use image resources chosen by classification,
 * with "td" used when the classification is null. Loading and sizing those images is left to
 * MediaManager.
 */
package com.bradanor.velocityweather.Map.TropicalHurricane;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.Core.Resources;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

public class TropicalResources {
	
	public static Bitmap getHistoryPointBitmap(Context context, int width, int height, int color) {
		// For example, 30, 30 and colour -1 give the key "Tropical_History_30x30_-1", so each size
		// and colour combination gets its own cache entry.
		String key = String.format("Tropical_History_%dx%d_%d", width, height, color);
		Bitmap bitmap = MediaManager.getInstance().getBitmapFromCache(key);
		
		if(bitmap==null || bitmap.isRecycled()) {
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(color);
			paint.setStrokeWidth(0);
			// Both centre coordinates use width, and the radius is a quarter of the width. For
			// width 30 that is centre (15,15) and radius 7, after integer division.
			canvas.drawCircle(width/2, width/2, width/4, paint);
			
			MediaManager.getInstance().addBitmapToCache(key, bitmap);
		}
		return bitmap;
	}
	
	public static Bitmap getBasePointBitmap(Context context, String classification, int size) {
		int resourceId = Resources.getTropicalBaseImageId(context, classification != null ? classification : "td");
		return MediaManager.getInstance().getBitmap(context, resourceId, size);
	}
	
	public static Bitmap getFanPointBitmap(Context context, String classification, int size) {
		int resourceId = Resources.getTropicalFanImageId(context, classification != null ? classification : "td");
		return MediaManager.getInstance().getBitmap(context, resourceId, size);
	}
	
	public static BitmapDescriptor getHistoryPointBitmapDescriptor(Context context, int width, int height, int color) {
		// Uses the same key text as the Bitmap, but looks it up in MediaManager's separate
		// descriptor cache.
		String key = String.format("Tropical_History_%dx%d_%d", width, height, color);
		BitmapDescriptor bitmapDescriptor = MediaManager.getInstance().getBitmapDescriptorFromCache(key);
		
		if(bitmapDescriptor==null) {
			// Builds the descriptor from the history bitmap, which may itself come from the bitmap
			// cache.
			bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(getHistoryPointBitmap(context, width, height, color));
			MediaManager.getInstance().addBitmapDescriptorToCache(key, bitmapDescriptor);
		}
		return bitmapDescriptor;
	}
	
	public static BitmapDescriptor getBasePointBitmapDescriptor(Context context, String classification, int size) {
		int resourceId = Resources.getTropicalBaseImageId(context, classification != null ? classification : "td");
		return MediaManager.getInstance().getBitmapDescriptor(context, resourceId, size);
	}
	
	public static BitmapDescriptor getFanPointBitmapDescriptor(Context context, String classification, int size) {
		int resourceId = Resources.getTropicalFanImageId(context, classification != null ? classification : "td");
		return MediaManager.getInstance().getBitmapDescriptor(context, resourceId, size);
	}
}
