/*
 * Holds a station's map location, city, state, identifier and priority, all public and set by
 * callers.
 */
package com.bradanor.velocityweather.Core;

import com.google.android.gms.maps.model.LatLng;

public class TDWRStation
{
    public LatLng location;
    public String city;
    public String state;
    public String stationId;
    public Number priority;
}
