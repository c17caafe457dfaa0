/*
 * First stage of the tropical hurricane request: after histories arrive,
 * WeatherManager.fetchTropicalCones is started with the same requestValue and a WeatherManager$6$1
 * that carries the histories, so cones are requested only once histories succeed.
 */
package com.bradanor.velocityweather.Core;

import java.util.List;

final class WeatherManager$6 implements WeatherManager$RequestTropicalHistoriesHandler {
    final WeatherManager$RequestTropicalHurricanesHandler hurricanesHandler;
    final int requestValue;
    final WeatherManager manager;

    WeatherManager$6(WeatherManager weatherManager, int requestValue, WeatherManager$RequestTropicalHurricanesHandler requestTropicalHurricanesHandler) {
        this.manager = weatherManager;
        this.requestValue = requestValue;
        this.hurricanesHandler = requestTropicalHurricanesHandler;
    }

    @Override
    public final void onResponse(List<TropicalHistory> tropicalHistories, Throwable error) {
        // If the histories fail, the chain ends here with a null list and the original error, and
        // no cone request is made.
        if (tropicalHistories != null) {
            WeatherManager.fetchTropicalCones(this.manager, this.requestValue, new WeatherManager$6$1(this, tropicalHistories));
        } else {
            this.hurricanesHandler.onResponse(null, error);
        }
    }
}
