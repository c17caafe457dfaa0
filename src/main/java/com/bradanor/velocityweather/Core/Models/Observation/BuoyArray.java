/*
 * Typed APIList of Buoy items, the result of getBuoys; built empty or from a given list.
 */
package com.bradanor.velocityweather.Core.Models.Observation;

import com.bradanor.velocityweather.Core.Models.APIList;

import java.util.List;

/**
 * A list of {@link Buoy} items.
 */
public class BuoyArray extends APIList<Buoy> {

    public BuoyArray() {
        super();
    }

    public BuoyArray(List<Buoy> items) {
        super(items);
    }
}
