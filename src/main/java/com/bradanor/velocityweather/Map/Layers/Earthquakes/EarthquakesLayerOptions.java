package com.bradanor.velocityweather.Map.Layers.Earthquakes;

import com.bradanor.velocityweather.Map.LayerOptions;

/**
 * Options of the {@link EarthquakesLayer}.
 */
public class EarthquakesLayerOptions extends LayerOptions<EarthquakesLayerOptions> {
}
