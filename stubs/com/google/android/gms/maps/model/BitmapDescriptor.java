// Stand-in for Google Maps' BitmapDescriptor (Play services maps client), used by the weather/map SDK and the app: an icon image kept with the marker or overlay that uses it.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;
    private final float hue;

    BitmapDescriptor(Bitmap bitmap, float hue) {
        this.bitmap = bitmap;
        this.hue = hue;
    }

    /** The image this descriptor was made from; null for a default marker. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** The hue of a default marker; negative when made from a bitmap. */
    public float getHue() {
        return hue;
    }
}
