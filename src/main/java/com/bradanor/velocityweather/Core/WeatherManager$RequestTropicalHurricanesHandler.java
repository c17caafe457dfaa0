/*
 * Single-method callback that receives a list of TropicalHurricane objects and a Throwable
 * together.
 */
package com.bradanor.velocityweather.Core;

import java.util.List;

public interface WeatherManager$RequestTropicalHurricanesHandler {
        void onResponse(List<TropicalHurricane> hurricanes, Throwable e);
    }
