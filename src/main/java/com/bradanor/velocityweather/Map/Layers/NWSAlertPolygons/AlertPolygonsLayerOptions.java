package com.bradanor.velocityweather.Map.Layers.NWSAlertPolygons;

import com.bradanor.velocityweather.Map.LayerOptions;

/**
 * Layer options object for the {@link AlertPolygonsLayer}.
 */

public final class AlertPolygonsLayerOptions extends LayerOptions
{
    /**
     * Defaults to false, so the no-argument constructor draws every polygon.
     */
    private boolean drawOnlyVisiblePolygons;

    /**
     * Creates an instance of {@link AlertPolygonsLayerOptions} with a zIndex of 996.f.
     */
    public AlertPolygonsLayerOptions()
    {
        // Both constructors place the layer at zIndex 996, so the black outlines sit at 995.9.
        zIndex(996f);
    }


    /**
     * Creates an instance of {@link AlertPolygonsLayerOptions} with a zIndex of 996.f.
     *
     * @param drawOnlyVisiblePolygons Whether the layer should only draw those polygons that intersect the visible region of the map.
     */
    public AlertPolygonsLayerOptions(boolean drawOnlyVisiblePolygons)
    {
        zIndex(996f);
        this.drawOnlyVisiblePolygons = drawOnlyVisiblePolygons;
    }

    public final boolean isDrawOnlyVisiblePolygons()
    {
        return drawOnlyVisiblePolygons;
    }
}
