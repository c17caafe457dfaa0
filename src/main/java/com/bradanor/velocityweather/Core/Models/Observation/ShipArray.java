/*
 * Typed APIList of Ship items, the result of getShips; built empty or from a given list.
 */
package com.bradanor.velocityweather.Core.Models.Observation;

import com.bradanor.velocityweather.Core.Models.APIList;

import java.util.List;

/**
 * A list of {@link Ship} items.
 */
public class ShipArray extends APIList<Ship> {

    public ShipArray() {
        super();
    }

    public ShipArray(List<Ship> items) {
        super(items);
    }
}
