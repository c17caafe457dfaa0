/*
 * Single-method callback that receives one Condition and a Throwable in the same call.
 */
package com.bradanor.velocityweather.Core;

public interface WeatherManager$RequestCWOPHandler {
        void onResponse(Condition conditions, Throwable e);
    }
