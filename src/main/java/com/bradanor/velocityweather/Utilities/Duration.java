/*
 * A time helper. Example: 10:00 and 09:30 on the same day give 1800000 in either argument order.
 */
package com.bradanor.velocityweather.Utilities;

import java.util.Date;

public final class Duration {

    private Duration() { }

    /**
     * Distance between two dates in milliseconds, whichever comes first.
     */
    public static long between(Date first, Date second) {
        return Math.abs(second.getTime() - first.getTime());
    }
}
