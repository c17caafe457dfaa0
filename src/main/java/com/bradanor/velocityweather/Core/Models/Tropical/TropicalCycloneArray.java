/*
 * Gives TropicalCyclone items their own list type over APIList. Both constructors only pass their
 * arguments, if any, on to APIList.
 */
package com.bradanor.velocityweather.Core.Models.Tropical;

import com.bradanor.velocityweather.Core.Models.APIList;

import java.util.List;

/**
 * A list of {@link TropicalCyclone} items.
 */
public class TropicalCycloneArray extends APIList<TropicalCyclone> {

    public TropicalCycloneArray() {
        super();
    }

    public TropicalCycloneArray(List<TropicalCyclone> items) {
        super(items);
    }
}
