/*
 * Single-method callback that receives a list of Legend objects and a Throwable together.
 */
package com.bradanor.velocityweather.Core;

import java.util.List;

public interface WeatherManager$RequestProductLegendsHandler {
        void onResponse(List<Legend> legend, Throwable e);
    }
