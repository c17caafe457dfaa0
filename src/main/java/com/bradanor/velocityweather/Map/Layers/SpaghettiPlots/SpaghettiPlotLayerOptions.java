/*
 * Options for the spaghetti plot layer. Both constructors set z-index 998. The flag limits drawing
 * to plots whose bounds intersect the visible region, and the no-argument constructor leaves it
 * false.
 */
package com.bradanor.velocityweather.Map.Layers.SpaghettiPlots;

import com.bradanor.velocityweather.Map.LayerOptions;

/**
 * Spaghetti plot layer options.
 */
public final class SpaghettiPlotLayerOptions extends LayerOptions
{
    private boolean drawOnlyVisiblePolygons;

    public SpaghettiPlotLayerOptions()
    {
        super();
        this.zIndex(998);
    }

    public SpaghettiPlotLayerOptions(boolean drawOnlyVisiblePolygons)
    {
        super();
        this.zIndex(998);
        this.drawOnlyVisiblePolygons = drawOnlyVisiblePolygons;
    }

    public final boolean isDrawOnlyVisiblePolygons()
    {
        return drawOnlyVisiblePolygons;
    }
}
