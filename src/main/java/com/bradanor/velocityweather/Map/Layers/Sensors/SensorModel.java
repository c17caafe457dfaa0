/*
 * Pairs a station with the condition fetched for it; SensorsLayer maps each marker to one, and
 * several markers may share an instance.
 */
package com.bradanor.velocityweather.Map.Layers.Sensors;

import android.support.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.Sensor;
import com.bradanor.velocityweather.Core.Models.Observation.Condition;

public class SensorModel
{
    @NonNull public final Sensor station;
    @NonNull public final Condition metar;

    public SensorModel(@NonNull Sensor station, @NonNull Condition metar)
    {
        this.station = station;
        this.metar = metar;
    }
}
