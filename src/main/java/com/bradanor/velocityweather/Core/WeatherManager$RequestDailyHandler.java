/*
 * Single-method callback that receives a DailyForecast and a Throwable in the same call.
 */
package com.bradanor.velocityweather.Core;

public interface WeatherManager$RequestDailyHandler {
        void onResponse(DailyForecast forecast, Throwable e);
    }
