/*
 * Typed APIList of DailyForecast items that getDailyForecasts results come in; built empty or from
 * a given list.
 */
package com.bradanor.velocityweather.Core.Models.Forecasts;

import com.bradanor.velocityweather.Core.Models.APIList;

import java.util.List;

/**
 * A list of {@link DailyForecast} items.
 */
public class DailyForecastArray extends APIList<DailyForecast> {

    public DailyForecastArray() {
        super();
    }

    public DailyForecastArray(List<DailyForecast> items) {
        super(items);
    }
}
