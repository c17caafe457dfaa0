/*
 * Pairs a radar station's name with its map location.
 */
package com.bradanor.velocityweather.Core;

import com.google.android.gms.maps.model.LatLng;

public class NexradStation
{
    public String name;
    public LatLng location;
}
