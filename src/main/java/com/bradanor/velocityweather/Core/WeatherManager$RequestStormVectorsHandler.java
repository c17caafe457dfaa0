/*
 * Single-method callback that receives a list of StormVector objects and a Throwable together.
 */
package com.bradanor.velocityweather.Core;

import java.util.List;

public interface WeatherManager$RequestStormVectorsHandler {
        void onResponse(List<StormVector> vectors, Throwable e);
    }
