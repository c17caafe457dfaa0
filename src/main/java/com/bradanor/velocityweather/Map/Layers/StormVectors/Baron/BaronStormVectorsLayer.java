/*
 * Storm vectors layer whose data comes from BaronStormVectorsLoader. Apart from the loader, all
 * its behavior is inherited from StormVectorsLayer.
 */
package com.bradanor.velocityweather.Map.Layers.StormVectors.Baron;

import com.bradanor.velocityweather.Map.Layers.StormVectors.StormVectorsLayer;
import com.bradanor.velocityweather.Map.Layers.StormVectors.StormVectorsLayerContract;

/**
 * Storm vectors layer fed by the Baron storm vectors; created from {@link BaronStormVectorsLayerOptions}.
 */
public final class BaronStormVectorsLayer extends StormVectorsLayer {

	@Override
	public StormVectorsLayerContract.Loader getLoader() {
		// A new loader is made on every call, so no loader state carries over between calls.
		return new BaronStormVectorsLoader();
	}
}
