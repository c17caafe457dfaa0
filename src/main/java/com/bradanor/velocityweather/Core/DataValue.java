/*
 * Immutable reported value paired with its unit string. Conversion looks the string up in Units
 * and converts to the metric or imperial target chosen by the global
 * SDKConfiguration.measurementSystem. Formatting rounds to a whole number and appends a unit
 * label. Equality and hashing use the raw value and unit string, never a converted value.
 */
package com.bradanor.velocityweather.Core;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Locale;
import java.util.Objects;

/**
 * A value as the API reports it, with its units. Readers ask for it in the metric or imperial unit
 * of their choice, picked by SDKConfiguration.measurementSystem.
 */
public final class DataValue {

    private final double sourceValue;

    @Nullable
    private final String sourceUnits;

    private DataValue(double sourceValue, @Nullable String sourceUnits) {
        this.sourceValue = sourceValue;
        this.sourceUnits = sourceUnits;
    }

    @NonNull
    public static DataValue build(double value, @Nullable String units) {
        return new DataValue(value, units);
    }

    public double getSourceValue() {
        return sourceValue;
    }

    @Nullable
    public String getUnits() {
        return sourceUnits;
    }

    /**
     * The value in metricUnit or imperialUnit, whichever the measurement system selects. A value
     * whose units are unknown, or of another kind, is returned as reported.
     */
    public double getValue(@NonNull Units metricUnit, @NonNull Units imperialUnit) {
        Units source = Units.fromString(sourceUnits);
        // A null or unrecognised unit string skips conversion entirely.
        if (source == null) return sourceValue;
        return source.convert(sourceValue, targetUnit(metricUnit, imperialUnit));
    }

    /**
     * Rounded value and label in the selected unit, e.g. "72\u00b0F" or "10 mph".
     */
    @NonNull
    public String getDescription(@NonNull Units metricUnit, @NonNull Units imperialUnit) {
        Units source = Units.fromString(sourceUnits);
        if (source == null) return getDescription();
        // Converts only when the source unit is the same kind as metricUnit. Otherwise the source
        // unit is kept, so asking for a temperature unit on a wind value leaves the value and
        // label as reported.
        Units target = source.kind == metricUnit.kind ? targetUnit(metricUnit, imperialUnit) : source;
        return format(source.convert(sourceValue, target), target.getDescription());
    }

    /**
     * Rounded value with the units as reported.
     */
    @NonNull
    public String getDescription() {
        Units source = Units.fromString(sourceUnits);
        // An unknown unit falls back to the raw string, and a null unit to an empty label.
        return format(sourceValue, source != null ? source.getDescription() : (sourceUnits != null ? sourceUnits : ""));
    }

    private static Units targetUnit(Units metricUnit, Units imperialUnit) {
        return SDKConfiguration.measurementSystem == SDKConfiguration.Measurement.Metric ? metricUnit : imperialUnit;
    }

    private static String format(double value, String label) {
        // Degree-sign labels, percent and empty labels attach directly, while others get a space.
        // So 71.6 with a degree label prints 72 with no space, and 10 with mph prints "10 mph".
        String separator = label.startsWith("\u00b0") || label.equals("%") || label.isEmpty() ? "" : " ";
        // %.0f rounds half up, so 2.5 prints as 3, and Locale.US keeps the digits ASCII.
        return String.format(Locale.US, "%.0f%s%s", value, separator, label);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DataValue that = (DataValue) o;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which keeps
        // equals consistent with hashCode.
        return Double.compare(that.sourceValue, sourceValue) == 0 && Objects.equals(sourceUnits, that.sourceUnits);
    }

    @Override
    public int hashCode() {
        return Objects.hash(sourceValue, sourceUnits);
    }

    @Override
    public String toString() {
        return getDescription();
    }
}
