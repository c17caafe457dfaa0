/*
 * Typed APIList of Radar items; getNexradRadars returns an empty one when its fetch fails.
 */
package com.bradanor.velocityweather.Core.Models.Miscellaneous;

import com.bradanor.velocityweather.Core.Models.APIList;

import java.util.List;

/**
 * A list of {@link Radar} items.
 */
public class RadarArray extends APIList<Radar> {

    public RadarArray() {
        super();
    }

    public RadarArray(List<Radar> items) {
        super(items);
    }
}
