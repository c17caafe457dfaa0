/*
 * Single-method callback that receives a Forecast and a Throwable in the same call.
 */
package com.bradanor.velocityweather.Core;

public interface WeatherManager$RequestHourlyHandler {
        void onResponse(Forecast forecast, Throwable e);
    }
