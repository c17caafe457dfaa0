/*
 * Holds one observation point along a reconnaissance flight: a coordinate fixed at construction,
 * plus an optional time, measured values and text reports that callers fill in afterwards.
 */
package com.bradanor.velocityweather.Core;

import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HurricaneHunterPoint
{
    public final LatLng coordinate;
    public Date time;
    public DataValue altitude;
    public DataValue temperature;
    public DataValue windSpeed;
    public DataValue windDirection;
    public String weatherType;
    public String windReport;
    public String turbulenceLocation;
    public String turbulenceType;
    public String turbulenceFrequency;
    public String comments;

    public HurricaneHunterPoint(LatLng coordinate)
    {
        this.coordinate = coordinate;
    }

    /**
     * Returns the time as weekday and 12-hour clock in US English, for example "Tue 3:05 PM", in
     * the default time zone; returns null while time is unset.
     */
    public String getStringDate()
    {
        String stringDate = null;

        if (time != null)
        {
            SimpleDateFormat dateFormat = new SimpleDateFormat("E h:mm aa", Locale.US);
            stringDate = dateFormat.format(time);
        }

        return stringDate;
    }
}
