/*
 * A package-private class that cannot be instantiated. It forwards each icon request to
 * TropicalResources with the same arguments and returns that descriptor unchanged.
 */
package com.bradanor.velocityweather.Map.Layers.TropicalCyclones;

import android.content.Context;

import com.bradanor.velocityweather.Map.TropicalHurricane.TropicalResources;
import com.google.android.gms.maps.model.BitmapDescriptor;

/**
 * Icons of the tropical cyclone layer, drawn by {@link TropicalResources}.
 */
final class TropicalCycloneResources {

    private TropicalCycloneResources() { }

    static BitmapDescriptor getHistoryPointBitmapDescriptor(int width, int height, int color) {
        // The history point is drawn, not loaded, so it needs no context.
        return TropicalResources.getHistoryPointBitmapDescriptor(null, width, height, color);
    }

    /**
     * Base and fan icons take a context, which is passed straight through together with the
     * classification and the size.
     */
    static BitmapDescriptor getBasePointBitmapDescriptor(Context context, String classification, int size) {
        return TropicalResources.getBasePointBitmapDescriptor(context, classification, size);
    }

    static BitmapDescriptor getFanPointBitmapDescriptor(Context context, String classification, int size) {
        return TropicalResources.getFanPointBitmapDescriptor(context, classification, size);
    }
}
