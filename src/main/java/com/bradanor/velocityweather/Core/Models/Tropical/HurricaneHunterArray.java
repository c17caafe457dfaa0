/*
 * Gives HurricaneHunter items their own list type over APIList. Both constructors only pass their
 * arguments, if any, on to APIList.
 */
package com.bradanor.velocityweather.Core.Models.Tropical;

import com.bradanor.velocityweather.Core.Models.APIList;

import java.util.List;

/**
 * A list of {@link HurricaneHunter} items.
 */
public class HurricaneHunterArray extends APIList<HurricaneHunter> {

    public HurricaneHunterArray() {
        super();
    }

    public HurricaneHunterArray(List<HurricaneHunter> items) {
        super(items);
    }
}
