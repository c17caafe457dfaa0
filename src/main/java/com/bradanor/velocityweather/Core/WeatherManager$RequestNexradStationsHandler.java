/*
 * Single-method callback that receives a list of NexradStation objects and a Throwable together.
 */
package com.bradanor.velocityweather.Core;

import java.util.List;

public interface WeatherManager$RequestNexradStationsHandler {
        void onResponse(List<NexradStation> stations, Throwable e);
    }
