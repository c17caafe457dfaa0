/*
 * Typed APIList of MarineForecast items, created either empty or from a given list through
 * APIList's two constructors.
 */
package com.bradanor.velocityweather.Core.Models.MarineZone;

import com.bradanor.velocityweather.Core.Models.APIList;

import java.util.List;

/**
 * A list of {@link MarineForecast} items.
 */
public class MarineForecastArray extends APIList<MarineForecast> {

    public MarineForecastArray() {
        super();
    }

    public MarineForecastArray(List<MarineForecast> items) {
        super(items);
    }
}
