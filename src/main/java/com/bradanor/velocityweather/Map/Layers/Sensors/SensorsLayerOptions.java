package com.bradanor.velocityweather.Map.Layers.Sensors;

import com.bradanor.velocityweather.Map.LayerOptions;

/**
 * Options of the sensors layers.
 */
public class SensorsLayerOptions extends LayerOptions<SensorsLayerOptions> {
}
