/*
 * Single-method callback that receives a list of Alert objects and a Throwable together.
 */
package com.bradanor.velocityweather.Core;

import java.util.List;

public interface WeatherManager$RequestAlertsHandler {
        void onResponse(List<Alert> alerts, Throwable e);
    }
