package com.bradanor.velocityweather.Core.Models.Astronomy;

import android.support.annotation.NonNull;
import android.support.annotation.StringDef;

import com.bradanor.velocityweather.Core.Models.APIModel;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Date;
import java.util.Objects;

/**
 * MoonEvent.
 * Holds the moon states like rise, transit, set per day.
 */

public final class MoonEvent extends APIModel {

    /**
     * No data moon event constant.
     */
    public static final String NO_DATA = "No data";
    /**
     * Rise moon event constant.
     */
    public static final String RISE = "Rise";
    /**
     * Transit moon event constant.
     */
    public static final String TRANSIT = "Transit";
    /**
     * Set moon event constant.
     */
    public static final String SET = "Set";

    /**
     * Source-only retention means lint checks the allowed values at compile time. At runtime the
     * constructor accepts any non-null string.
     */
    @StringDef({NO_DATA, RISE, TRANSIT, SET})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {

    }

    /**
     * The type.
     */
    @NonNull
    public final String type;

    /**
     * The time.
     */
    @NonNull
    public final Date time;

    /**
     * Instantiates a new Moon event.
     *
     * @param type     the type
     * @param time     the time
     */
    public MoonEvent(@NonNull @MoonEvent.Type String type, @NonNull Date time) {
        // Both fields are required. Preconditions.checkNotNull rejects a null type or time with
        // the given message.
        super();
        this.type = Preconditions.checkNotNull(type, "type cannot be null");
        this.time = Preconditions.checkNotNull(time, "time cannot be null");
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MoonEvent that = (MoonEvent) o;
        // Two events are equal only when both type and time match. The type comparison is an
        // exact, case-sensitive string match.
        return Objects.equals(type, that.type) &&
                Objects.equals(time, that.time);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(time, type);
    }
}
