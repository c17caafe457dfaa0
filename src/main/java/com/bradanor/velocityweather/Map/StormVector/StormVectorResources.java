/*
 * Draws square storm vector icons and caches them in MediaManager under a key built from size,
 * color and selection. Selected icons are solid color, and unselected ones are white with a
 * colored border. getBitmapDescriptor builds on getBitmap with the same key string, so a
 * descriptor miss can reuse a cached bitmap.
 */
package com.bradanor.velocityweather.Map.StormVector;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.bradanor.velocityweather.Core.MediaManager;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

public class StormVectorResources {
    public static BitmapDescriptor getBitmapDescriptor(int width, int height, float scale, int color, Boolean isSelected) {

        String key = String.format("StormVector_%dx%d_%d_%b", width, height,color, isSelected);
        BitmapDescriptor bitmapDescriptor = MediaManager.getInstance().getBitmapDescriptorFromCache(key);

        // On a miss, the descriptor wraps the bitmap from getBitmap, which may itself be cached,
        // and is stored for reuse.
        if(bitmapDescriptor == null) {
            Bitmap bitmap = getBitmap(width, height, scale, color, isSelected);
            bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
            MediaManager.getInstance().addBitmapDescriptorToCache(key, bitmapDescriptor);
        }
        return bitmapDescriptor;
    }

    public static Bitmap getBitmap(int width, int height, float scale, int color, Boolean isSelected){
        Bitmap bitmap;
        String key = String.format("StormVector_%dx%d_%d_%b", width, height,color, isSelected);

        bitmap = MediaManager.getInstance().getBitmapFromCache(key);

        // A recycled bitmap cannot be drawn, so it counts as a miss and is redrawn under the same
        // key.
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            Rect rect = new Rect(0, 0, width, height);

            if (isSelected) {
                paint.setColor(color);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(rect, paint);
            }
            else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.WHITE);
                canvas.drawRect(rect, paint);

                paint.setColor(color);
                paint.setStyle(Paint.Style.STROKE);
                // The stroke is centered on the bitmap's edge, so only its inner half is visible.
                // At scale 2, the 8-pixel stroke shows as a 4-pixel border.
                paint.setStrokeWidth(4 * scale);
                canvas.drawRect(rect, paint);
            }

            MediaManager.getInstance().addBitmapToCache(key, bitmap);
        }

        return bitmap;
    }
}
