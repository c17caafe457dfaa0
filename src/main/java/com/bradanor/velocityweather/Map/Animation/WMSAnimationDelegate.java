/*
 * Callbacks that put a WMS animation on the map: prepare with the frame rectangle, start, stop,
 * and show each frame's bitmap.
 */
package com.bradanor.velocityweather.Map.Animation;

import android.graphics.Bitmap;

import com.bradanor.velocityweather.Utilities.MapHelper;

/**
 * Draws a WMSAnimation's frames on the map.
 */
public interface WMSAnimationDelegate {
    void prepareAnimation(MapHelper.WMSMapRect wmsMapRect);

    void startAnimation();

    void stopAnimation();

    void updateFrame(Animation animation, Bitmap bitmap);
}
