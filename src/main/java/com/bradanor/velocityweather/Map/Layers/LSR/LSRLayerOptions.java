/*
 * Options of the local storm reports layer, which starts with a report window of 24 hours.
 */
package com.bradanor.velocityweather.Map.Layers.LSR;

import com.bradanor.velocityweather.Map.LayerOptions;

/**
 * Options of the {@link LSRLayer}; maxAge is the report window in hours.
 */
public class LSRLayerOptions extends LayerOptions<LSRLayerOptions> {

    /**
     * Reports of the last 24 hours unless maxAge says otherwise.
     */
    public LSRLayerOptions() {
        // A later call to maxAge replaces this value.
        maxAge(24);
    }
}
