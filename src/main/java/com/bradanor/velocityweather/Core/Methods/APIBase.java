/*
 * Shared helpers that the request groups use to turn coordinates and dates into API parameter
 * strings.
 */
package com.bradanor.velocityweather.Core.Methods;

import com.google.android.gms.maps.model.LatLng;

import com.bradanor.velocityweather.Core.APIParameters;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Base of the request groups VelocityWeatherAPI hands out.
 */
public abstract class APIBase
{
    /**
     * lat and lon of a coordinate, in Double.toString form.
     */
    static APIParameters pointParameters(LatLng coordinate)
    {
        APIParameters p = new APIParameters();
        // Double.toString switches to exponent form below 0.001, so a latitude of 0.0001 is sent
        // as "1.0E-4".
        p.put("lat", Double.toString(coordinate.latitude));
        p.put("lon", Double.toString(coordinate.longitude));
        return p;
    }

    /**
     * A date in the API's UTC form, e.g. 2026-12-14T21:30:00Z.
     */
    static String formatDate(Date date)
    {
        // A new formatter on each call means no SimpleDateFormat is shared across threads. The 'Z'
        // is literal text, and it is right only because the zone is set to UTC.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}
