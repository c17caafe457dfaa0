/*
 * Typed APIList of Earthquake items, the result of getEarthquakes; built empty or from a given
 * list of items.
 */
package com.bradanor.velocityweather.Core.Models.Observation;

import com.bradanor.velocityweather.Core.Models.APIList;

import java.util.List;

/**
 * A list of {@link Earthquake} items.
 */
public class EarthquakeArray extends APIList<Earthquake> {

    public EarthquakeArray() {
        super();
    }

    public EarthquakeArray(List<Earthquake> items) {
        super(items);
    }
}
