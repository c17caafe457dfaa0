/*
 * Gives the drawable ids the map layers draw with and three read-only color tables keyed by alert
 * code, tropical classification and storm vector type. The static block fills all three tables
 * once, when the class loads, and wraps each one so callers can only read it. The image getters
 * ignore their arguments and return one fixed drawable each.
 */
package com.bradanor.velocityweather.Core;

import android.content.Context;
import android.graphics.Color;

import com.bradanor.velocityweather.R;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * The SDK's icon ids and the colors it draws alerts, tropical systems and storm vectors with.
 * Lookups by code ignore case.
 */
public final class Resources {

    /** Fill color by NWS alert code (VTEC phenomenon.significance). */
    public static final Map<String, Integer> alertColors;

    /** Color by tropical classification value. */
    public static final Map<String, Integer> hurricaneColors;

    /** Color by storm vector type. */
    public static final Map<String, Integer> vectorColors;

    static {
        // The case-insensitive comparator makes "to.w" and "TO.W" find the same entry. An unknown
        // code gives null. A null key throws NullPointerException, because this comparator does
        // not accept null.
        Map<String, Integer> alerts = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        alerts.put("TO.W", Color.rgb(255, 0, 0));
        alerts.put("TO.A", Color.rgb(255, 255, 0));
        alerts.put("SV.W", Color.rgb(255, 165, 0));
        alerts.put("SV.A", Color.rgb(219, 112, 147));
        alerts.put("FF.W", Color.rgb(139, 0, 0));
        alerts.put("FF.A", Color.rgb(46, 139, 87));
        // FA.W and FL.W share one green, so these two codes can't be told apart by color.
        alerts.put("FA.W", Color.rgb(0, 255, 0));
        alerts.put("FL.W", Color.rgb(0, 255, 0));
        alerts.put("MA.W", Color.rgb(255, 165, 0));
        alerts.put("SQ.W", Color.rgb(199, 21, 133));
        alerts.put("WS.W", Color.rgb(255, 105, 180));
        alerts.put("BZ.W", Color.rgb(255, 69, 0));
        alerts.put("HU.W", Color.rgb(220, 20, 60));
        alerts.put("TR.W", Color.rgb(178, 34, 34));
        alerts.put("EW.W", Color.rgb(139, 69, 19));
        // The wrapper makes put or remove on alertColors throw UnsupportedOperationException; the
        // backing TreeMap is reachable only inside this block.
        alertColors = Collections.unmodifiableMap(alerts);

        Map<String, Integer> hurricanes = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        // lo, db, wv and ex all map to the same gray, and sd and td share one blue below.
        hurricanes.put("lo", Color.rgb(128, 128, 128));
        hurricanes.put("db", Color.rgb(128, 128, 128));
        hurricanes.put("wv", Color.rgb(128, 128, 128));
        hurricanes.put("ex", Color.rgb(128, 128, 128));
        hurricanes.put("sd", Color.rgb(0, 153, 255));
        hurricanes.put("ss", Color.rgb(0, 204, 204));
        hurricanes.put("td", Color.rgb(0, 153, 255));
        hurricanes.put("ts", Color.rgb(0, 204, 102));
        hurricanes.put("h1", Color.rgb(255, 255, 102));
        hurricanes.put("h2", Color.rgb(255, 204, 0));
        hurricanes.put("h3", Color.rgb(255, 128, 0));
        hurricanes.put("h4", Color.rgb(255, 0, 0));
        hurricanes.put("h5", Color.rgb(204, 0, 204));
        hurricaneColors = Collections.unmodifiableMap(hurricanes);

        // Vector keys contain spaces and must match in full, ignoring case only: "tornado high"
        // matches, "Tornado" does not.
        Map<String, Integer> vectors = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        vectors.put("Tornado High", Color.rgb(255, 0, 0));
        vectors.put("Tornado Low", Color.rgb(255, 102, 102));
        vectors.put("TVS", Color.rgb(204, 0, 0));
        vectors.put("MESO", Color.rgb(255, 204, 0));
        vectors.put("Extreme Hail", Color.rgb(153, 0, 204));
        vectors.put("Severe Hail", Color.rgb(0, 102, 255));
        vectors.put("Hail", Color.rgb(0, 204, 255));
        // Hail and NWS Hail share one color.
        vectors.put("NWS Hail", Color.rgb(0, 204, 255));
        vectors.put("High winds", Color.rgb(0, 153, 51));
        vectors.put("Storm", Color.rgb(128, 128, 128));
        vectorColors = Collections.unmodifiableMap(vectors);
    }

    /**
     * Only static members, so no instances.
     */
    private Resources() { }

    public static int getCompassImageId() { return R.drawable.wm_data_compass; }

    public static int getFollowImageId() { return R.drawable.wm_data_follow; }

    public static int getHunterAirplaneImageId() { return R.drawable.wm_data_hunter_airplane; }

    public static int getHunterCirclesImageId() { return R.drawable.wm_data_hunter_circles; }

    /**
     * One icon for every condition code, day or night.
     */
    public static int getConditionImageId(String weatherCodeValue, boolean daylight) { return R.drawable.wm_data_condition; }

    public static int getBuoyImageId() { return R.drawable.wm_data_buoy; }

    public static int getSheerMarkerUpperImageId() { return R.drawable.wm_data_shear_upper; }

    public static int getSheerMarkerLowerImageId() { return R.drawable.wm_data_shear_lower; }

    public static int getPositiveLightningStrikeImageId() { return R.drawable.wm_data_lightning_positive; }

    public static int getNegativeLightningStrikeImageId() { return R.drawable.wm_data_lightning_negative; }

    /**
     * Every report type gets the same icon; the argument is not read.
     */
    public static int getLSRMapImageId(String type) { return R.drawable.wm_data_lsr; }

    public static int getShipImageId() { return R.drawable.wm_data_ship; }

    public static int getMetarPinImageId() { return R.drawable.wm_data_metar_pin; }

    /**
     * Neither context nor classification is read: every system gets the same base drawable, and
     * getTropicalFanImageId below does the same with the fan drawable.
     */
    public static int getTropicalBaseImageId(Context context, String classification) { return R.drawable.wm_data_tropical_base; }

    public static int getTropicalFanImageId(Context context, String classification) { return R.drawable.wm_data_tropical_fan; }
}
