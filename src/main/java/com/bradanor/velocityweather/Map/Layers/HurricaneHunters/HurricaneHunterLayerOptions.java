package com.bradanor.velocityweather.Map.Layers.HurricaneHunters;

import com.bradanor.velocityweather.Map.LayerOptions;

/**
 * Options of the {@link HurricaneHunterLayer}; maxAge goes to the hurricane hunters request.
 */
public class HurricaneHunterLayerOptions extends LayerOptions<HurricaneHunterLayerOptions> {
}
