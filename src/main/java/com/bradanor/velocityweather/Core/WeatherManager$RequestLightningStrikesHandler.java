/*
 * Single-method callback that receives a list of LightningStrike objects and a Throwable together.
 */
package com.bradanor.velocityweather.Core;

import java.util.List;

public interface WeatherManager$RequestLightningStrikesHandler {
        void onResponse(List<LightningStrike> strikes, Throwable e);
    }
