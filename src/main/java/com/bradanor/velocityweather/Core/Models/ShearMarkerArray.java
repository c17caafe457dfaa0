/*
 * Gives ShearMarkerParser a typed result: an APIList of ShearMarker items, built either empty or
 * from a given list.
 */
package com.bradanor.velocityweather.Core.Models;


import java.util.List;

/**
 * A list of {@link ShearMarker} items.
 */
public class ShearMarkerArray extends APIList<ShearMarker> {

    public ShearMarkerArray() {
        super();
    }

    public ShearMarkerArray(List<ShearMarker> items) {
        super(items);
    }
}
