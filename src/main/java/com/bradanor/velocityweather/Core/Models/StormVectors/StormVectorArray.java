/*
 * Gives StormVector items their own list type over APIList. Both constructors only pass their
 * arguments, if any, on to APIList.
 */
package com.bradanor.velocityweather.Core.Models.StormVectors;

import com.bradanor.velocityweather.Core.Models.APIList;

import java.util.List;

/**
 * A list of {@link StormVector} items.
 */
public class StormVectorArray extends APIList<StormVector> {

    public StormVectorArray() {
        super();
    }

    public StormVectorArray(List<StormVector> items) {
        super(items);
    }
}
