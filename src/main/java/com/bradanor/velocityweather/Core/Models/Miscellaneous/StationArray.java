/*
 * Typed APIList of Station items, created either empty or from a given list through APIList's two
 * constructors.
 */
package com.bradanor.velocityweather.Core.Models.Miscellaneous;

import com.bradanor.velocityweather.Core.Models.APIList;

import java.util.List;

/**
 * A list of {@link Station} items.
 */
public class StationArray extends APIList<Station> {

    public StationArray() {
        super();
    }

    public StationArray(List<Station> items) {
        super(items);
    }
}
