/*
 * Typed APIList of Placemark items that every geocoding request parses into; built empty or from a
 * given list.
 */
package com.bradanor.velocityweather.Core.Models.Miscellaneous;

import com.bradanor.velocityweather.Core.Models.APIList;

import java.util.List;

/**
 * A list of {@link Placemark} items.
 */
public class PlacemarkArray extends APIList<Placemark> {

    public PlacemarkArray() {
        super();
    }

    public PlacemarkArray(List<Placemark> items) {
        super(items);
    }
}
