/*
 * Converts metric values and unit labels to imperial ones, but only while Engine's measurement
 * system is not METRIC, and maps wind directions to names on a 16-point compass. Values and labels
 * are looked up by the same unit strings, so convertValue and convertUnits need the same unit for
 * a reading's number and label to stay consistent. One shared instance is created lazily.
 */
package com.bradanor.velocityweather.Core;

import java.util.HashMap;
import java.util.Map;

public class UnitConverter
{
    public static final String CELSIUS = "C";
    public static final String FAHRENHEIT = "F";
    public static final String METERS = "m";
    public static final String MILES = "miles";
    public static final String METERS_PER_SECOND = "m/s";
    public static final String MILES_PER_HOUR = "mph";

    /**
     * Each entry holds a multiplier and an addend, applied as value * m[0] + m[1]. For example, 20
     * C gives 20 * 1.8 + 32 = 68 F, and 10 m/s gives 22.36936 mph.
     */
    private Map<String, Number[]> conversionFactors = new HashMap<String, Number[]>()
    {
        {
            Number[] m = new Number[2];

            m[0] = 1.8F; //Degree Multiplier
            m[1] = 32.0F; //Degree Addition
            put(CELSIUS, m);

            m = new Number[2];

            m[0] = 0.0006213712F; //Meters Multiplier
            m[1] = 0.0F; //Meters Addition
            put(METERS, m);

            m = new Number[2];

            m[0] = 2.236936F; //Meters/Sec Multiplier
            m[1] = 0.0F; //Meters/Sec Addition
            put(METERS_PER_SECOND, m);
        }
    };

    private Map<String, String> unitNames = new HashMap<String, String>()
    {
        {
            put(CELSIUS, FAHRENHEIT);
            put(METERS, MILES);
            put(METERS_PER_SECOND, MILES_PER_HOUR);
        }
    };

    /**
     * Keys are integers so they match the int key that degreesToCompass builds; each 22.5-degree
     * step becomes 225.
     */
    private Map<Number, String> compassPoints = new HashMap<Number, String>()
    {
        {
            put(0, "N"); // direction * 10
            put(225, "NNE");
            put(450, "NE");
            put(675, "ENE");
            put(900, "E");
            put(1125, "ESE");
            put(1350, "SE");
            put(1575, "SSE");
            put(1800, "S");
            put(2025, "SSW");
            put(2250, "SW");
            put(2475, "WSW");
            put(2700, "W");
            put(2925, "WNW");
            put(3150, "NW");
            put(3375, "NNW");
        }
    };

    private static volatile UnitConverter instance = null;

    public static UnitConverter getInstance()
    {
        if (instance == null)
        {
            synchronized (UnitConverter.class)
            {
                if (instance == null)
                {
                    instance = new UnitConverter();
                }
            }
        }
        return instance;
    }

    public Number convertValue(Number value, String unit)
    {
        // Convert only when the measurement system is not metric
        if (Engine.getInstance().getMeasurementSystem() != Engine.MeasurementSystem.METRIC)
        {
            Number[] conversion = conversionFactors.get(unit);
            if (conversion != null)
            {
                // The result is a Float even if the input was another Number type; units without
                // an entry come back unchanged.
                value = value.floatValue() * conversion[0].floatValue() + conversion[1].floatValue();
            }
        }
        return value;
    }

    public String convertUnits(String unit)
    {
        // Convert only when the measurement system is not metric
        if (Engine.getInstance().getMeasurementSystem() != Engine.MeasurementSystem.METRIC)
        {
            String newUnit = unitNames.get(unit);
            if (newUnit != null)
            {
                unit = newUnit;
            }
        }
        return unit;
    }

    public String degreesToCompass(Number degrees)
    {
        // Round to the nearest of the 16 compass points, keyed by degrees * 10
        int index = Math.round(((Float) degrees * 10f) / 225f) * 225;
        // 355 rounds up to 16 * 225 = 3600, which wraps to north. Inputs below -11.25, or at
        // 371.25 and above, produce keys that have no entry and return null.
        if (index == 3600)
        {
            index = 0;
        }
        return compassPoints.get(index);
    }
}
