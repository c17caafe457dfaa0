package com.bradanor.velocityweather.Map.TropicalHurricane;

import com.bradanor.velocityweather.Core.TropicalHurricane;
import com.bradanor.velocityweather.Map.LayerOptions;

/**
 * Carries the hurricane to TropicalLayer, which casts its options to this type and reads the
 * hurricane back in layerDidLoad.
 */
public class TropicalLayerOptions extends LayerOptions {
	private TropicalHurricane hurricane;

	public TropicalLayerOptions(TropicalHurricane hurricane) {
		this.hurricane = hurricane;
	}

	public TropicalHurricane getHurricane() {
		return hurricane;
	}
}
