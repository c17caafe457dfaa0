package com.bradanor.velocityweather.Core.Models.Astronomy;

import android.support.annotation.NonNull;
import android.support.annotation.StringDef;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.APIModel;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Date;
import java.util.Objects;

/**
 * MoonPhase.
 * Describes the moon phase such as:
 * Full, New moon, Waning, Waxing, etc.
 */

public final class MoonPhase extends APIModel {

    /**
     * No data moon phase constant.
     */
    public static final String NO_DATA = "No data";
    /**
     * New moon phase constant.
     */
    public static final String NEW = "New";
    /**
     * First quarter moon phase constant.
     */
    public static final String FIRST_QUARTER = "First Quarter";
    /**
     * Waxing crescent moon phase constant.
     */
    public static final String WAXING_CRESCENT = "Waxing Crescent";
    /**
     * Waxing gibbous moon phase constant.
     */
    public static final String WAXING_GIBBOUS = "Waxing Gibbous";
    /**
     * Full moon phase constant.
     */
    public static final String FULL = "Full";
    /**
     * Waning gibbous moon phase constant.
     */
    public static final String WANING_GIBBOUS = "Waning Gibbous";
    /**
     * Last quarter moon phase constant.
     */
    public static final String LAST_QUARTER = "Last Quarter";
    /**
     * Waning crescent moon phase constant.
     */
    public static final String WANING_CRESCENT = "Waning Crescent";

    /**
     * Source-only retention means lint checks these values at compile time, but any non-null
     * string is accepted at runtime. The values are compared as exact strings, so "First Quarter"
     * and "first quarter" differ.
     */
    @StringDef({NO_DATA, NEW, FIRST_QUARTER, WAXING_CRESCENT, WAXING_GIBBOUS, FULL, WANING_GIBBOUS, LAST_QUARTER, WANING_CRESCENT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }

    /**
     * The type.
     */
    @NonNull
    public final String type;

    /**
     * The last new moon.
     */
    @NonNull
    public Date lastNewMoon;

    /**
     * The illuminated.
     */
    @NonNull
    public DataValue illuminated;

    /**
     * Instantiates a new Moon phase.
     *
     * @param type         the type
     * @param lastNewMoon  the last new moon
     * @param illuminated  the illuminated
     */
    public MoonPhase(@NonNull @Type String type, @NonNull Date lastNewMoon, @NonNull DataValue illuminated) {
        // Only the constructor checks for null. lastNewMoon and illuminated are public and not
        // final, so later assignments to them are not checked.
        super();
        this.type = Preconditions.checkNotNull(type, "type cannot be null");
        this.lastNewMoon = Preconditions.checkNotNull(lastNewMoon, "lastNewMoon cannot be null");
        this.illuminated = Preconditions.checkNotNull(illuminated, "illuminated cannot be null");
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MoonPhase that = (MoonPhase) o;
        return Objects.equals(type, that.type) &&
                Objects.equals(lastNewMoon, that.lastNewMoon) &&
                Objects.equals(illuminated, that.illuminated);
    }

    /**
     * Hashes the two non-final fields. Reassigning either one changes the hash of an object
     * already held in a hash-based collection.
     */
    @Override
    public final int hashCode() {
        return Objects.hash(type, lastNewMoon, illuminated);
    }
}
