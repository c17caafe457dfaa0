/*
 * Second stage of the tropical hurricane request: once cones arrive, each TropicalHistory fetched
 * earlier is paired with the first cone whose name matches and wrapped in a TropicalHurricane, and
 * the list goes to the hurricanes handler held by the WeatherManager$6 that created this object.
 */
package com.bradanor.velocityweather.Core;

import java.util.ArrayList;
import java.util.List;

final class WeatherManager$6$1 implements WeatherManager$RequestTropicalConesHandler {
    final List histories;
    final WeatherManager$6 outer;

    WeatherManager$6$1(WeatherManager$6 weatherManager$6, List list) {
        this.outer = weatherManager$6;
        this.histories = list;
    }

    @Override
    public final void onResponse(List<TropicalCone> tropicalCones, Throwable error) {
        List<TropicalHurricane> storms = new ArrayList(this.histories.size());
        // If the cone request failed, the histories are dropped, and an empty list, not null, goes
        // out with the cone error.
        if (tropicalCones != null) {
            for (TropicalHistory tropicalHistory : (List<TropicalHistory>) this.histories) {
                // pair each history with the cone of the same storm name, if any
                TropicalCone cone = null;
                for (TropicalCone tmpCone : tropicalCones) {
                    // The name match is exact and case-sensitive; a history with no matching cone
                    // still yields a storm with a null cone, so the output has one storm per
                    // history.
                    if (tmpCone.name.equals(tropicalHistory.name)) {
                        cone = tmpCone;
                        break;
                    }
                }
                storms.add(new TropicalHurricane(tropicalHistory.name, tropicalHistory, cone));
            }
        }
        this.outer.hurricanesHandler.onResponse(storms, error);
    }
}
