/*
 * Carries the spaghetti plot that SpaghettiLayer reads in layerDidLoad, storing and returning only
 * the plot given to its constructor.
 */
package com.bradanor.velocityweather.Map.SpaghettiPlot;

import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlot;
import com.bradanor.velocityweather.Map.LayerOptions;

public class SpaghettiLayerOptions extends LayerOptions
{
    private SpaghettiPlot plot;

    public SpaghettiLayerOptions(SpaghettiPlot plot)
    {
        this.plot = plot;
    }

    public SpaghettiPlot getPlot()
    {
        return plot;
    }
}
