/*
 * Draws and caches the small bitmaps for spaghetti plot markers: a white-filled ring outlined in a
 * given color, and a single line of text. Each getter formats a key from its parameters and checks
 * the shared MediaManager cache, drawing only on a miss. The descriptor getters call the bitmap
 * getters with the same key strings, so a descriptor miss can still reuse a cached bitmap.
 */
package com.bradanor.velocityweather.Map.SpaghettiPlot;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.bradanor.velocityweather.Core.MediaManager;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

public class SpaghettiResources {
    /**
     * On a miss, wraps the bitmap from getMarkerBitmap, which may itself come from cache, and
     * stores the descriptor so later markers with the same key share it.
     */
    public static BitmapDescriptor getMarkerBitmapDescriptor(int width, int height, int color, Boolean isSelected, float scale) {
        String key = String.format("Spaghetti_Marker_%dx%d_%d_%b", width, height, color, isSelected);
        BitmapDescriptor bitmapDescriptor = MediaManager.getInstance().getBitmapDescriptorFromCache(key);

        if (bitmapDescriptor == null) {
            Bitmap bitmap = getMarkerBitmap(width, height, color, isSelected, scale);
            bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
            MediaManager.getInstance().addBitmapDescriptorToCache(key, bitmapDescriptor);
        }

        return bitmapDescriptor;
    }

    public static BitmapDescriptor getTextBitmapDescriptor(int textSize, int color, String text) {
        String key = String.format("Spaghetti_Text_%d_%d_%s", textSize, color, text);
        BitmapDescriptor bitmapDescriptor = MediaManager.getInstance().getBitmapDescriptorFromCache(key);

        if (bitmapDescriptor == null) {
            Bitmap bitmap = getTextBitmap(textSize, color, text);
            bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
            MediaManager.getInstance().addBitmapDescriptorToCache(key, bitmapDescriptor);
        }

        return bitmapDescriptor;
    }

    public static Bitmap getMarkerBitmap(int width, int height, int color, Boolean isSelected, float scale) {
        Bitmap bitmap;
        String key = String.format("Spaghetti_Marker_%dx%d_%d_%b", width, height, color, isSelected);
        bitmap = MediaManager.getInstance().getBitmapFromCache(key);

        // A recycled bitmap can no longer be drawn, so it is redrawn and re-cached under the same
        // key.
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            // A color of 0 skips all drawing, so a fully transparent bitmap is cached and
            // returned.
            if (color != 0) {
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.WHITE);
                if (isSelected == false) {
                    // Integer division sets the center and radius: 40×40 gives center (20, 20) and
                    // radius 10. The selected fill is 2×scale wider (radius 14 at scale 2), so a
                    // white halo shows outside the ring.
                    canvas.drawCircle(width / 2, height / 2, height / 4, paint);
                }
                else {
                    canvas.drawCircle(width / 2, height / 2, height / 4 + 2 * scale, paint);
                }

                paint.setColor(color);
                paint.setStrokeWidth(2 * scale);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(width / 2, height / 2, height / 4, paint);
            }

            MediaManager.getInstance().addBitmapToCache(key, bitmap);
        }

        return bitmap;
    }

    public static Bitmap getTextBitmap(int textSize, int color, String text) {
        Bitmap bitmap;
        String key = String.format("Spaghetti_Text_%d_%d_%s", textSize, color, text);
        bitmap = MediaManager.getInstance().getBitmapFromCache(key);

        if (bitmap == null || bitmap.isRecycled()) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(textSize);
            paint.setColor(color);
            // Empty text measures 0 wide, which Bitmap.createBitmap rejects, so text must be
            // non-empty.
            int width = (int)paint.measureText(text);
            int height = (int)(textSize * 2);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The baseline sits at mid-height: size 20 gives a 40-pixel-tall bitmap with the
            // baseline at y = 20.
            canvas.drawText(text, 0, (float)height / 2, paint);

            MediaManager.getInstance().addBitmapToCache(key, bitmap);
        }

        return bitmap;
    }
}
