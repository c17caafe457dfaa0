/*
 * Turns a raw METAR string and a visibility into one of Condition's flight categories.
 */
package com.bradanor.velocityweather.Utilities;

import com.bradanor.velocityweather.Core.Models.Observation.Condition;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FlightCategoryHelper {

    // Broken, overcast or vertical-visibility layers count as a ceiling; heights are in hundreds of feet.
    private static final Pattern CEILING = Pattern.compile("\\b(BKN|OVC|VV)(\\d{3})");

    private FlightCategoryHelper() { }

    /**
     * Flight category from the lowest ceiling in a raw METAR and the visibility in statute miles:
     * LIFR below 500 ft or 1 mile, IFR below 1000 ft or 3 miles, MVFR up to 3000 ft or 5 miles,
     * otherwise VFR.
     */
    public static int getFlightCategory(String rawMetar, double visibilityMiles) {
        // If no ceiling group matches, the value stays at MAX_VALUE and only the visibility
        // decides.
        int ceiling = Integer.MAX_VALUE;
        Matcher matcher = CEILING.matcher(rawMetar);
        while (matcher.find()) {
            // Example: "BKN008 OVC015" yields 800 and 1500. The lowest, 800, with 4 miles of
            // visibility gives IFR.
            ceiling = Math.min(ceiling, Integer.parseInt(matcher.group(2)) * 100);
        }
        if (ceiling < 500 || visibilityMiles < 1) return Condition.LIFR;
        if (ceiling < 1000 || visibilityMiles < 3) return Condition.IFR;
        // These bounds are inclusive, unlike the ones above, so exactly 3000 ft or exactly 5 miles
        // is still MVFR.
        if (ceiling <= 3000 || visibilityMiles <= 5) return Condition.MVFR;
        return Condition.VFR;
    }
}
