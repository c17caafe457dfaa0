package com.bradanor.velocityweather.Map.Layers.ShearMarkers;

import com.bradanor.velocityweather.Map.LayerOptions;

/**
 * Options of the {@link ShearMarkersLayer}.
 */
public class ShearMarkersLayerOptions extends LayerOptions<ShearMarkersLayerOptions> {
}
