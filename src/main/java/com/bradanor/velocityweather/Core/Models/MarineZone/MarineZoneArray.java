/*
 * Typed APIList of MarineZone items, created either empty or from a given list through APIList's
 * two constructors.
 */
package com.bradanor.velocityweather.Core.Models.MarineZone;

import com.bradanor.velocityweather.Core.Models.APIList;

import java.util.List;

/**
 * A list of {@link MarineZone} items.
 */
public class MarineZoneArray extends APIList<MarineZone> {

    public MarineZoneArray() {
        super();
    }

    public MarineZoneArray(List<MarineZone> items) {
        super(items);
    }
}
