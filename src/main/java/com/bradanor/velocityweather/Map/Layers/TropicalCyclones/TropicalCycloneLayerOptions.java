package com.bradanor.velocityweather.Map.Layers.TropicalCyclones;

import com.bradanor.velocityweather.Map.LayerOptions;

/**
 * Class containing the options for a TropicalCycloneLayer
 */
public final class TropicalCycloneLayerOptions extends LayerOptions {
    /**
     * This defaults to false, so the no-argument constructor draws all polygons.
     */
    private boolean drawOnlyVisiblePolygons;

    /**
     * Instantiates TropicalCycloneLayerOptions
     */
    public TropicalCycloneLayerOptions() { zIndex(999); }

    /**
     * Instantiates TropicalCycloneLayerOptions
     */
    public TropicalCycloneLayerOptions(boolean drawOnlyVisiblePolygons) {
        // Both constructors use z-index 999, so cyclones draw above layers with a lower z-index.
        zIndex(999);
        this.drawOnlyVisiblePolygons = drawOnlyVisiblePolygons;
    }

    /**
     * Flag that indicates if only the polygons for points in the current map view should be drawn
     * @return `true` if only the polygons inside the current bounds should be drawn, `false` if all should be drawn
     */
    public final boolean isDrawOnlyVisiblePolygons() {
        return drawOnlyVisiblePolygons;
    }
}
