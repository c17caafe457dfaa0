/*
 * Single-method callback that receives a list of TropicalHistory objects and a Throwable together.
 */
package com.bradanor.velocityweather.Core;

import java.util.List;

public interface WeatherManager$RequestTropicalHistoriesHandler {
        void onResponse(List<TropicalHistory> histories, Throwable e);
    }
