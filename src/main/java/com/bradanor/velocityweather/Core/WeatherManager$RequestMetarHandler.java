/*
 * Single-method callback that receives one Condition and a Throwable, the same shape as
 * RequestCWOPHandler.
 */
package com.bradanor.velocityweather.Core;

public interface WeatherManager$RequestMetarHandler {
        void onResponse(Condition conditions, Throwable e);
    }
