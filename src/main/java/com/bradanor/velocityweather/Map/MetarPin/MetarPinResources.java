/*
 * Gives the pin image either as a map-marker BitmapDescriptor or as a Bitmap for canvas drawing.
 * Both are fetched through MediaManager at 35 density-independent pixels.
 */
package com.bradanor.velocityweather.Map.MetarPin;

import android.content.Context;
import android.graphics.Bitmap;

import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.Core.Resources;
import com.google.android.gms.maps.model.BitmapDescriptor;

public class MetarPinResources {

    public static BitmapDescriptor getBitmapDescriptor(Context context) {
        int resourceId = Resources.getMetarPinImageId();
        // At density 2.0 this requests 70 pixels; the cast drops any fraction.
        int size = (int) (35 * context.getResources().getDisplayMetrics().density);
        return MediaManager.getInstance().getBitmapDescriptor(context, resourceId, size);
    }

    public static Bitmap getBitmap(Context context) {
        int resourceId = Resources.getMetarPinImageId();
        int size = (int) (35 * context.getResources().getDisplayMetrics().density);
        return MediaManager.getInstance().getBitmap(context, resourceId, size);
    }
}
