/*
 * Carries the list of storm vectors that StormVectorLayer reads on load; the list is stored and
 * returned as given.
 */
package com.bradanor.velocityweather.Map.StormVector;

import com.bradanor.velocityweather.Core.Models.StormVectors.StormVector;
import com.bradanor.velocityweather.Map.LayerOptions;

import java.util.List;

public class StormVectorLayerOptions extends LayerOptions {
    private List<StormVector> vectors;

    public StormVectorLayerOptions(List<StormVector> vectors) {
        super();
        this.vectors = vectors;
    }

    public List<StormVector> getVectors() {
        return this.vectors;
    }
}
