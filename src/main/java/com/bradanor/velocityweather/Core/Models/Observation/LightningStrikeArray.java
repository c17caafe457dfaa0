/*
 * Typed APIList of LightningStrike items returned by getLightningStrikes; built empty or from a
 * given list of items.
 */
package com.bradanor.velocityweather.Core.Models.Observation;

import com.bradanor.velocityweather.Core.Models.APIList;

import java.util.List;

/**
 * A list of {@link LightningStrike} items.
 */
public class LightningStrikeArray extends APIList<LightningStrike> {

    public LightningStrikeArray() {
        super();
    }

    public LightningStrikeArray(List<LightningStrike> items) {
        super(items);
    }
}
