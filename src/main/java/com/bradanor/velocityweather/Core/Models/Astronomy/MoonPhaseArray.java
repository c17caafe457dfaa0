/*
 * Typed APIList of MoonPhase items that getMoonPhases results come in; built empty or from a given
 * list.
 */
package com.bradanor.velocityweather.Core.Models.Astronomy;

import com.bradanor.velocityweather.Core.Models.APIList;

import java.util.List;

/**
 * A list of {@link MoonPhase} items.
 */
public class MoonPhaseArray extends APIList<MoonPhase> {

    public MoonPhaseArray() {
        super();
    }

    public MoonPhaseArray(List<MoonPhase> items) {
        super(items);
    }
}
