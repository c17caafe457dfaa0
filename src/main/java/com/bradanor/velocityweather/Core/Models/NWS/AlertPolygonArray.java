/*
 * Typed APIList of AlertPolygon items, the result of getPolyAlerts; built empty or from a given
 * list.
 */
package com.bradanor.velocityweather.Core.Models.NWS;

import com.bradanor.velocityweather.Core.Models.APIList;

import java.util.List;

/**
 * A list of {@link AlertPolygon} items.
 */
public class AlertPolygonArray extends APIList<AlertPolygon> {

    public AlertPolygonArray() {
        super();
    }

    public AlertPolygonArray(List<AlertPolygon> items) {
        super(items);
    }
}
