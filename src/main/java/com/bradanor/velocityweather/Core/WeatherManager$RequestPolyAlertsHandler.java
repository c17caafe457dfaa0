/*
 * Single-method callback that receives a list of PolyAlert objects and a Throwable together.
 */
package com.bradanor.velocityweather.Core;

import java.util.List;

public interface WeatherManager$RequestPolyAlertsHandler {
        void onResponse(List<PolyAlert> polyAlerts, Throwable e);
    }
