/*
 * Typed APIList of LocalStormReport items returned by getLocalStormReports; built empty or from a
 * given list of items.
 */
package com.bradanor.velocityweather.Core.Models.Observation;

import com.bradanor.velocityweather.Core.Models.APIList;

import java.util.List;

/**
 * A list of {@link LocalStormReport} items.
 */
public class LocalStormReportArray extends APIList<LocalStormReport> {

    public LocalStormReportArray() {
        super();
    }

    public LocalStormReportArray(List<LocalStormReport> items) {
        super(items);
    }
}
