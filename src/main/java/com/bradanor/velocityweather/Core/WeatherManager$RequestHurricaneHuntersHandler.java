/*
 * Single-method callback that receives a list of HurricaneHunter objects and a Throwable together.
 */
package com.bradanor.velocityweather.Core;

import java.util.List;

public interface WeatherManager$RequestHurricaneHuntersHandler {
        void onResponse(List<HurricaneHunter> hunters, Throwable e);
    }
