// Stand-in for Google Maps' BitmapDescriptorFactory (Play services maps client), used by the weather/map SDK and the app: makes BitmapDescriptors from bitmaps or default marker hues.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    public static final float HUE_RED = 0.0f;
    public static final float HUE_ORANGE = 30.0f;
    public static final float HUE_GREEN = 120.0f;
    public static final float HUE_BLUE = 240.0f;

    private BitmapDescriptorFactory() {
    }

    /**
     * Needs no Maps initialization here, unlike Google Maps, whose factory fails when used before
     * the map is initialized.
     */
    public static BitmapDescriptor fromBitmap(Bitmap image) {
        // Like the real factory, keeps its own copy: callers recycle their bitmap right after.
        return new BitmapDescriptor(image.copy(image.getConfig() != null ? image.getConfig() : Bitmap.Config.ARGB_8888, false), -1f);
    }

    public static BitmapDescriptor defaultMarker() {
        return new BitmapDescriptor(null, HUE_RED);
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(null, hue);
    }
}
