/*
 * Typed APIList of SunEvents items that getSunEvents results come in; built empty or from a given
 * list.
 */
package com.bradanor.velocityweather.Core.Models.Astronomy;

import com.bradanor.velocityweather.Core.Models.APIList;

import java.util.List;

/**
 * A list of {@link SunEvents} items.
 */
public class SunEventsArray extends APIList<SunEvents> {

    public SunEventsArray() {
        super();
    }

    public SunEventsArray(List<SunEvents> items) {
        super(items);
    }
}
