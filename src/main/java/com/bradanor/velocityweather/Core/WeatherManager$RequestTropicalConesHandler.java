/*
 * Single-method callback that receives a list of TropicalCone objects and a Throwable together.
 */
package com.bradanor.velocityweather.Core;

import java.util.List;

public interface WeatherManager$RequestTropicalConesHandler {
        void onResponse(List<TropicalCone> cones, Throwable e);
    }
