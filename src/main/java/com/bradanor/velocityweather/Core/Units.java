/*
 * Converts weather values between units of the same kind and maps the API's unit abbreviations to
 * enum constants. Each constant holds a factor to its kind's base unit. convert multiplies by this
 * factor and divides by the target's factor, except for temperature, which has an offset and is
 * worked out by formula.
 */
package com.bradanor.velocityweather.Core;

import android.support.annotation.Nullable;

/**
 * Units the API reports values in. Each unit converts to and from the base unit of its kind
 * (Celsius, meters per second, meters, hectopascals); the abbreviations are the ones the API's
 * "units" fields carry.
 */
public enum Units {
    /**
     * For temperature the factor of 1 is never used, because convert handles Celsius and
     * Fahrenheit by formula.
     */
    Celsius(Kind.TEMPERATURE, 1, "\u00b0C", "C", "degC"),
    Fahrenheit(Kind.TEMPERATURE, 1, "\u00b0F", "F", "degF"),
    MeterPerSecond(Kind.SPEED, 1, "m/s", "m/s", "mps"),
    MilePerHour(Kind.SPEED, 0.44704, "mph", "mph"),
    /**
     * 1/3.6 is about 0.27778, so 36 km/h converts to 10 m/s.
     */
    KilometerPerHour(Kind.SPEED, 1 / 3.6, "km/h", "km/h", "kph"),
    Knot(Kind.SPEED, 0.514444, "kt", "kt", "kts", "knots"),
    Meter(Kind.LENGTH, 1, "m", "m", "meters"),
    Foot(Kind.LENGTH, 0.3048, "ft", "ft", "feet"),
    Kilometer(Kind.LENGTH, 1000, "km", "km"),
    Mile(Kind.LENGTH, 1609.344, "mi", "mi", "miles"),
    Inch(Kind.LENGTH, 0.0254, "in", "in", "inches"),
    Centimeter(Kind.LENGTH, 0.01, "cm", "cm"),
    Millimeter(Kind.LENGTH, 0.001, "mm", "mm"),
    /**
     * "mb" and "mbar" both parse as hectopascals, since the two units are the same size.
     */
    Hectopascal(Kind.PRESSURE, 1, "hPa", "hPa", "mb", "mbar"),
    InchMercury(Kind.PRESSURE, 33.8638866667, "inHg", "inHg");

    enum Kind { TEMPERATURE, SPEED, LENGTH, PRESSURE }

    final Kind kind;
    private final double toBase;
    private final String description;
    private final String[] abbreviations;

    /**
     * The first varargs string is not special: fromString checks every abbreviation, and the label
     * comes from description.
     */
    Units(Kind kind, double toBase, String description, String... abbreviations) {
        this.kind = kind;
        this.toBase = toBase;
        this.description = description;
        this.abbreviations = abbreviations;
    }

    /**
     * Label shown after a value, e.g. "mph" or "\u00b0F".
     */
    public String getDescription() {
        return description;
    }

    /**
     * The unit an API abbreviation names, or null for one it does not know.
     */
    @Nullable
    public static Units fromString(@Nullable String text) {
        if (text == null) return null;
        // Matches are exact and case-sensitive, so "c" gives null. Constants are tried in
        // declaration order, and the first match wins.
        for (Units unit : values()) {
            for (String abbreviation : unit.abbreviations) {
                if (abbreviation.equals(text)) return unit;
            }
        }
        return null;
    }

    /**
     * Converts value from this unit into target; units of different kinds leave it unchanged.
     */
    public double convert(double value, Units target) {
        // A unit of another kind, such as meters to mph, returns the input unchanged rather than
        // failing.
        if (target == this || target.kind != kind) return value;
        if (kind == Kind.TEMPERATURE) {
            // Example: 212 °F gives (212 − 32) × 5 / 9 = 100 °C, which is returned as it is unless
            // the target is Fahrenheit.
            double celsius = this == Fahrenheit ? (value - 32) * 5 / 9 : value;
            return target == Fahrenheit ? celsius * 9 / 5 + 32 : celsius;
        }
        // Example: 10 mph to knots is 10 × 0.44704 / 0.514444 ≈ 8.69 kt.
        return value * toBase / target.toBase;
    }
}
