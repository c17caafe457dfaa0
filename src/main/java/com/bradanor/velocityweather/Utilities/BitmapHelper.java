/*
 * Builds ARGB_8888 bitmaps: either a solid swatch of one colour or two images stacked. Both
 * methods return a new bitmap and only read their inputs.
 */
package com.bradanor.velocityweather.Utilities;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Small bitmap helpers for map icons and overlays.
 */
public final class BitmapHelper {

    private BitmapHelper() { }

    /**
     * A bitmap of the given size filled with one colour.
     */
    public static Bitmap createBitmap(int width, int height, int color) {
        // Android rejects sizes below 1, so a requested 0 by 5 becomes 1 by 5.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * Draws top over bottom, both from the top-left corner, on a bitmap as large as the larger of
     * the two.
     */
    public static Bitmap overlayBitmaps(Bitmap bottom, Bitmap top) {
        Bitmap result = Bitmap.createBitmap(Math.max(bottom.getWidth(), top.getWidth()),
                Math.max(bottom.getHeight(), top.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Drawn without scaling, so a smaller bitmap covers only the top-left part, and pixels
        // outside both bitmaps stay transparent.
        canvas.drawBitmap(bottom, 0, 0, null);
        canvas.drawBitmap(top, 0, 0, null);
        return result;
    }
}
