/*
 * Names a bearing by its sixteen-point compass direction.
 */
package com.bradanor.velocityweather.Utilities;

public final class UnitConverter {

    private static final String[] COMPASS = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE",
            "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};

    private UnitConverter() { }

    /**
     * Sixteen-point compass name of a direction in degrees, e.g. 0 gives "N" and 100 gives "E".
     */
    public static String degreesToCompass(double degrees) {
        // Java's % keeps the sign, so 360 is added before a second %: -10 becomes 350, 350 / 22.5
        // rounds to 16, and % 16 wraps it to N.
        int index = (int) Math.round((((degrees % 360) + 360) % 360) / 22.5) % 16;
        return COMPASS[index];
    }
}
