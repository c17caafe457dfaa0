/*
 * Gives the storm vectors drawing its screen density without needing a Context.
 */
package com.bradanor.velocityweather.Map.Layers.StormVectors;

/**
 * Display values of the storm vectors drawing.
 */
final class StormVectorsDisplay {

    private StormVectorsDisplay() { }

    /**
     * Screen density: line widths in dp times this give pixels.
     */
    static float getDensity() {
        // System resources need no Context, so this works before a layer is on a map.
        return android.content.res.Resources.getSystem().getDisplayMetrics().density;
    }
}
