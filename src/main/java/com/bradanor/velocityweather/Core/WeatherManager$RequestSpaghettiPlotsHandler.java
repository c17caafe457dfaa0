/*
 * Single-method callback that receives a list of SpaghettiPlot objects and a Throwable together.
 */
package com.bradanor.velocityweather.Core;

import java.util.List;

public interface WeatherManager$RequestSpaghettiPlotsHandler {
        void onResponse(List<SpaghettiPlot> plots, Throwable e);
    }
