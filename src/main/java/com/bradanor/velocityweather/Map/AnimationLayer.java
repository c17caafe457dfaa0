/*
 * Base of layers an AnimationController can play. It works out the frame image size from the map
 * view's on-screen size, capped at MAX_FRAME_SIZE on the longer side so the proportions stay the
 * same.
 */
package com.bradanor.velocityweather.Map;

import com.bradanor.velocityweather.Map.Animation.Animation;
import com.bradanor.velocityweather.Utilities.MapHelper;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * A layer that can be played by the map's AnimationController. timestep is the spacing of its
 * frames in minutes.
 */
public abstract class AnimationLayer extends Layer {

    /**
     * Largest side in pixels of a WMS frame image.
     */
    private static final int MAX_FRAME_SIZE = 1024;

    protected boolean animated;
    protected float timestep;

    /**
     * The animation of this layer, or null when the layer does not animate.
     */
    public abstract Animation getAnimation();

    /**
     * The visible region as the bounds animation frames are laid over.
     */
    protected LatLngBounds getAlignedVisibleRegion() {
        return getVisibleRegion().latLngBounds;
    }

    /**
     * The WMS rectangle of the visible region, with an image of the map view's proportions.
     */
    protected MapHelper.WMSMapRect getAlignedWMSMapRect() {
        // nearRight is the bottom-right corner of the visible region, so its screen position gives
        // the view's width and height in pixels.
        int width = getWeatherMapView().getMap().getProjection().toScreenLocation(getVisibleRegion().nearRight).x;
        int height = getWeatherMapView().getMap().getProjection().toScreenLocation(getVisibleRegion().nearRight).y;
        // The max with 1 avoids division by zero before layout. Example: a 2048×1536 view gives
        // scale 1024/2048 = 0.5, so the frame is 1024×768; views smaller than 1024 keep scale 1.
        float scale = Math.min(1f, (float) MAX_FRAME_SIZE / Math.max(Math.max(width, height), 1));
        // Each side is clamped to at least 1 pixel, because a truncated side could become 0.
        return new MapHelper.WMSMapRect(getAlignedVisibleRegion(), Math.max(1, (int) (width * scale)), Math.max(1, (int) (height * scale)));
    }
}
