/*
 * Holds one vortex report: a location fixed at construction, with time, pressure, wind,
 * temperature, dew point and remarks assigned by callers.
 */
package com.bradanor.velocityweather.Core;

import android.location.Location;

import java.util.Date;

public class HurricaneHunterVortexReport
{
    public final Location coordinate;
    public Date time;
    public DataValue pressure;
    public DataValue windMaxSpeed;
    public DataValue windSurfaceSpeed;
    public DataValue temperatureMax;
    public DataValue dewPoint;
    public String remarks;

    public HurricaneHunterVortexReport(Location coordinate)
    {
        this.coordinate = coordinate;
    }
}
