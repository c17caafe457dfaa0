/*
 * Typed APIList of HourlyForecast items, the result type of getHourlyForecasts; built empty or
 * from a given list of items.
 */
package com.bradanor.velocityweather.Core.Models.Forecasts;

import com.bradanor.velocityweather.Core.Models.APIList;

import java.util.List;

/**
 * A list of {@link HourlyForecast} items.
 */
public class HourlyForecastArray extends APIList<HourlyForecast> {

    public HourlyForecastArray() {
        super();
    }

    public HourlyForecastArray(List<HourlyForecast> items) {
        super(items);
    }
}
