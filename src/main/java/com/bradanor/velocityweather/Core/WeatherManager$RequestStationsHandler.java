/*
 * Single-method callback that receives a list of Station objects and a Throwable together.
 */
package com.bradanor.velocityweather.Core;

import java.util.List;

public interface WeatherManager$RequestStationsHandler {
        void onResponse(List<Station> stations, Throwable e);
    }
