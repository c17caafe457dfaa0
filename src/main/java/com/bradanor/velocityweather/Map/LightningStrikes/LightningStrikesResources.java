/*
 * Supplies the positive and negative lightning-strike images, either as a Bitmap for canvas
 * drawing or as a BitmapDescriptor for map markers. All four getters ask the shared MediaManager
 * instance for the image, at a size of 15 density-independent pixels converted to device pixels.
 */
package com.bradanor.velocityweather.Map.LightningStrikes;

import android.content.Context;
import android.graphics.Bitmap;

import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.Core.Resources;
import com.google.android.gms.maps.model.BitmapDescriptor;

public class LightningStrikesResources {

    /**
     * The descriptor form serves map markers, while getPositiveBitmap serves canvas drawing. Both
     * ask for the same image id and the same size.
     */
    public static BitmapDescriptor getPositiveBitmapDescriptor(Context context) {
        int resourceId = Resources.getPositiveLightningStrikeImageId();
        // The cast truncates. At density 2.625 the size is 39.375, so 39 pixels are requested.
        int size = (int) (15 * context.getResources().getDisplayMetrics().density);
        return MediaManager.getInstance().getBitmapDescriptor(context, resourceId, size);
    }

    public static Bitmap getPositiveBitmap(Context context) {
        int resourceId = Resources.getPositiveLightningStrikeImageId();
        int size = (int) (15 * context.getResources().getDisplayMetrics().density);
        return MediaManager.getInstance().getBitmap(context, resourceId, size);
    }

    public static BitmapDescriptor getNegativeBitmapDescriptor(Context context) {
        int resourceId = Resources.getNegativeLightningStrikeImageId();
        int size = (int) (15 * context.getResources().getDisplayMetrics().density);
        return MediaManager.getInstance().getBitmapDescriptor(context, resourceId, size);
    }

    public static Bitmap getNegativeBitmap(Context context) {
        int resourceId = Resources.getNegativeLightningStrikeImageId();
        int size = (int) (15 * context.getResources().getDisplayMetrics().density);
        return MediaManager.getInstance().getBitmap(context, resourceId, size);
    }
}
