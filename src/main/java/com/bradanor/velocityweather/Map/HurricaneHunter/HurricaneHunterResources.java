/*
 * Draws and caches the three hurricane hunter icons: a small selected point, a small unselected
 * point and a larger airplane image. Each Bitmap getter looks up MediaManager's bitmap cache by a
 * fixed key and draws a new bitmap only when nothing is cached or the cached one has been
 * recycled. Each descriptor getter does the same with MediaManager's descriptor methods, building
 * on a miss from the matching Bitmap getter. Sizes scale with screen density.
 */
package com.bradanor.velocityweather.Map.HurricaneHunter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.Core.Resources;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

public class HurricaneHunterResources {

	public static BitmapDescriptor getSelectedPointBitmapDescriptor(Context context){
		BitmapDescriptor bmd = MediaManager.getInstance().getBitmapDescriptorFromCache("HurricaneHunter_Selected");
		// On a miss the descriptor is made from the Bitmap getter, which may itself return a
		// bitmap from the cache instead of drawing one.
		if (bmd == null){
			bmd = BitmapDescriptorFactory.fromBitmap(getSelectedPointBitmap(context));
			MediaManager.getInstance().addBitmapDescriptorToCache("HurricaneHunter_Selected", bmd);
		}
		return bmd;
	}
	
	public static BitmapDescriptor getUnselectedPointBitmapDescriptor(Context context){
		BitmapDescriptor bmd = MediaManager.getInstance().getBitmapDescriptorFromCache("HurricaneHunter_Unselected");
		if (bmd == null){
			bmd = BitmapDescriptorFactory.fromBitmap(getUnselectedPointBitmap(context));
			MediaManager.getInstance().addBitmapDescriptorToCache("HurricaneHunter_Unselected", bmd);
		}
		return bmd;
	}
	
	public static BitmapDescriptor getAirplaneBitmapDescriptor(Context context){
		BitmapDescriptor bmd = MediaManager.getInstance().getBitmapDescriptorFromCache("HurricaneHunter_Airplane");
		if (bmd == null){
			bmd = BitmapDescriptorFactory.fromBitmap(getAirplanePointBitmap(context));
			MediaManager.getInstance().addBitmapDescriptorToCache("HurricaneHunter_Airplane", bmd);
		}
		return bmd;
	}
	
	public static Bitmap getSelectedPointBitmap(Context context){
		Bitmap b = MediaManager.getInstance().getBitmapFromCache("HurricaneHunter_Selected");
		// A recycled bitmap can no longer be drawn, so it is treated like a miss, and the new one
		// replaces it under the same key.
		if (b == null || b.isRecycled()){
			float density = context.getResources().getDisplayMetrics().density;
			// A 25 dp square; at density 3.0 it is 75 px, and the integer division height / 4
			// gives an inner radius of 18.
			int height = (int)(25 * density);
			int width = (int)(25 * density);
			b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(b);
			Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
			
			p.setStyle(Paint.Style.FILL);
			p.setColor(Color.WHITE);
			c.drawCircle(width / 2, height / 2, height / 4, p);
			
			p.setColor(Color.argb(255, 239, 130, 61));
			p.setStrokeWidth(3f  * density);
			p.setStyle(Paint.Style.STROKE);
			// An orange ring is stroked on the same radius as the white fill; a stroke is centred
			// on the circle's edge, so half of its width lies outside the fill.
			c.drawCircle(width / 2, height / 2, height / 4, p);
			
			p.setColor(Color.argb(200, 45, 113, 173));
			p.setStrokeWidth(4f * density);
			// A translucent blue ring 3 dp further out marks the selection. At density 3.0 its
			// radius is 18 + 9 = 27 and its stroke is 12 px wide, so it reaches 33 px from the
			// centre at 37 and stays inside the 75 px bitmap.
			c.drawCircle(width / 2, height / 2, (height / 4) + (3f * density), p);
			
			MediaManager.getInstance().addBitmapToCache("HurricaneHunter_Selected", b);
		}
		return b;
	}
	
	public static Bitmap getUnselectedPointBitmap(Context context){
		Bitmap b = MediaManager.getInstance().getBitmapFromCache("HurricaneHunter_Unselected");
		// Drawn the same way as the selected point but without the outer blue ring, so the two
		// icons differ only by that ring.
		if (b == null || b.isRecycled()){
			float density = context.getResources().getDisplayMetrics().density;
			int height = (int)(25 * density);
			int width = (int)(25 * density);
			b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(b);
			Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
			
			p.setStyle(Paint.Style.FILL);
			p.setColor(Color.WHITE);
			c.drawCircle(width / 2, height / 2, height / 4, p);
			
			p.setColor(Color.argb(255, 239, 130, 61));
			p.setStrokeWidth(3f  * density);
			p.setStyle(Paint.Style.STROKE);
			c.drawCircle(width / 2, height / 2, height / 4, p);
			MediaManager.getInstance().addBitmapToCache("HurricaneHunter_Unselected", b);
		}
		return b;
	}
	
	public static Bitmap getAirplanePointBitmap(Context context){
		Bitmap b = MediaManager.getInstance().getBitmapFromCache("HurricaneHunter_Airplane");
		if (b == null || b.isRecycled()){
			float density = context.getResources().getDisplayMetrics().density;
			// A 100 dp square, four times the size of the point icons, with room for the circles
			// image around the airplane.
			int height = (int)(100 * density);
			int width = (int)(100 * density);
			b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(b);
			Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
			
			// The airplane image is scaled into the middle half of the bitmap; at 100 px that is
			// the box from 25,25 to 75,75.
			Rect rect = new Rect(width / 4, height / 4, (3 * width) / 4, (3 * height) / 4);
			Bitmap temp_bitmap = MediaManager.getInstance().getBitmap(context, Resources.getHunterAirplaneImageId());
			c.drawBitmap(temp_bitmap, null, rect, p);
			// The draw has already copied the pixels into b, so b stays valid after the source
			// bitmap is recycled.
			temp_bitmap.recycle();
			
			// The circles image is stretched over the whole bitmap and drawn after the airplane,
			// so it lies on top of it.
			rect = new Rect(0, 0, width, height);
			temp_bitmap = MediaManager.getInstance().getBitmap(context, Resources.getHunterCirclesImageId());
			c.drawBitmap(temp_bitmap, null, rect, p);
			temp_bitmap.recycle();
			
			MediaManager.getInstance().addBitmapToCache("HurricaneHunter_Airplane", b);
		}
		return b;
	}
	
}
