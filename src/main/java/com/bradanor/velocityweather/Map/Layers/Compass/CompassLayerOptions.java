package com.bradanor.velocityweather.Map.Layers.Compass;

import com.bradanor.velocityweather.Map.LayerOptions;

/**
 * Options of the {@link CompassLayer}.
 */
public class CompassLayerOptions extends LayerOptions<CompassLayerOptions> {
}
