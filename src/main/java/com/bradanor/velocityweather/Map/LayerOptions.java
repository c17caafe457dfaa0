/*
 * Holds the settings a layer is created with. Its setters return the concrete options type so
 * calls can be chained.
 */
package com.bradanor.velocityweather.Map;

import android.support.annotation.FloatRange;

/**
 * Settings a layer is created with. The setters return T so that subclasses can chain calls.
 */
@SuppressWarnings("unchecked")
public class LayerOptions<T extends LayerOptions> {

    /**
     * Package-private so that Layer.create can read zIndex and opacity directly. maxAge stays 0
     * unless it is set.
     */
    float zIndex;
    float opacity = 1f;
    int maxAge;

    public T zIndex(@FloatRange(from = 0, to = 1000) float zIndex) {
        this.zIndex = zIndex;
        // The cast is unchecked. It holds as long as each subclass passes its own type as T, as
        // the options classes here do.
        return (T) this;
    }

    public T opacity(@FloatRange(from = 0, to = 1) float opacity) {
        this.opacity = opacity;
        return (T) this;
    }

    public T maxAge(int maxAge) {
        this.maxAge = maxAge;
        return (T) this;
    }

    public int getMaxAge() {
        return maxAge;
    }
}
