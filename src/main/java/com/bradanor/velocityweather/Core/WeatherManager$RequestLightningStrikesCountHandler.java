/*
 * Single-method callback that receives an int count and a Throwable in the same call.
 */
package com.bradanor.velocityweather.Core;

public interface WeatherManager$RequestLightningStrikesCountHandler {
        void onResponse(int count, Throwable e);
    }
