/*
 * Holds one storm position with its time, classification, cone radius, wind values and end points.
 * getStringDate formats the time as weekday and 12-hour clock in US English, or returns null when
 * no time is set.
 */
package com.bradanor.velocityweather.Core;

import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TropicalPoint
{
    public LatLng coordinate;
    public Date time;
    public String classificationText;
    public String classificationValue;
    public DataValue coneRadius;
    public String name;
    public List<LatLng> endPoints;

    public DataValue windGust;
    public DataValue windMaxSustained;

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
