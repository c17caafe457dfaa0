/*
 * Builds the daily and hourly point forecast requests. Each adds one count parameter to the
 * coordinate's lat and lon, and returns the request without running it.
 */
package com.bradanor.velocityweather.Core.Methods;

import android.support.annotation.NonNull;

import com.bradanor.velocityweather.Core.APIParameters;
import com.bradanor.velocityweather.Core.Models.Forecasts.DailyForecastArray;
import com.bradanor.velocityweather.Core.Models.Forecasts.HourlyForecastArray;
import com.bradanor.velocityweather.Core.Parsers.Forecasts.DailyForecastParser;
import com.bradanor.velocityweather.Core.Parsers.Forecasts.HourlyForecastParser;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;

/**
 * Point forecast requests.
 */
public class APIForecast extends APIBase
{
    public TextProductRequest<DailyForecastArray> getDailyForecasts(final @NonNull LatLng coordinate, final int days)
    {
        Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
        APIParameters p = pointParameters(coordinate);
        // The count is sent as given, with no range check: 7 becomes "7", and 0 or a negative
        // number is sent unchanged.
        p.put("days", Integer.toString(days));
        return new TextProductRequest<>("reports/forecast/daily.json", p, new DailyForecastParser());
    }

    public TextProductRequest<HourlyForecastArray> getHourlyForecasts(final @NonNull LatLng coordinate, final int hours)
    {
        Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
        APIParameters p = pointParameters(coordinate);
        // Works like the daily form, with the count sent as hours, so 48 becomes "48".
        p.put("hours", Integer.toString(hours));
        return new TextProductRequest<>("reports/forecast/hourly.json", p, new HourlyForecastParser());
    }
}
