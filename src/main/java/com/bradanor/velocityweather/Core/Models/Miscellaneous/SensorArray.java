/*
 * Typed APIList of Sensor items; getSensors returns an empty one, built by the no-argument
 * constructor, when its fetch fails.
 */
package com.bradanor.velocityweather.Core.Models.Miscellaneous;

import com.bradanor.velocityweather.Core.Models.APIList;

import java.util.List;

/**
 * A list of {@link Sensor} items.
 */
public class SensorArray extends APIList<Sensor> {

    public SensorArray() {
        super();
    }

    public SensorArray(List<Sensor> items) {
        super(items);
    }
}
