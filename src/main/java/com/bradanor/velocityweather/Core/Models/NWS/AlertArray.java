/*
 * Typed APIList of Alert items that both getAlerts forms parse into; built empty or from a given
 * list.
 */
package com.bradanor.velocityweather.Core.Models.NWS;

import com.bradanor.velocityweather.Core.Models.APIList;

import java.util.List;

/**
 * A list of {@link Alert} items.
 */
public class AlertArray extends APIList<Alert> {

    public AlertArray() {
        super();
    }

    public AlertArray(List<Alert> items) {
        super(items);
    }
}
