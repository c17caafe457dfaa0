package com.bradanor.velocityweather.Core.Models.Astronomy;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringDef;

import com.bradanor.velocityweather.Core.Models.APIModel;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Date;
import java.util.Objects;

/**
 * SunEvents.
 * Contains the sunset, sunrise, etc.
 */

public final class SunEvents extends APIModel {

    /**
     * No data sun type constant.
     */
    public static final String NO_DATA = "No data";

    /**
     * Regular sun type constant.
     */
    public static final String REGULAR = "Regular";

    /**
     * Polar night sun type constant.
     */
    public static final String POLAR_NIGHT = "Polar night";

    /**
     * Polar twilight sun type constant.
     */
    public static final String POLAR_TWILIGHT = "Polar twilight";

    /**
     * Polar day sun type constant.
     */
    public static final String POLAR_DAY = "Polar day";

    /**
     * Source-only retention means lint checks the value at compile time. At runtime any non-null
     * string is accepted.
     */
    @StringDef({NO_DATA, REGULAR, POLAR_NIGHT, POLAR_TWILIGHT, POLAR_DAY})
    @Retention(RetentionPolicy.SOURCE)
    public @interface SunType {
    }

    /**
     * The type.
     */
    @NonNull
    public final String type;

    /**
     * The set time.
     */
    @Nullable
    public Date setTime;

    /**
     * The rise time.
     */
    @Nullable
    public Date riseTime;

    /**
     * The dawn time.
     */
    @Nullable
    public Date dawnTime;

    /**
     * The dusk time.
     */
    @Nullable
    public Date duskTime;

    /**
     * The noon time.
     */
    @Nullable
    public Date noonTime;

    /**
     * Instantiates a new Sun events.
     *
     * @param type the type
     */
    public SunEvents(@NonNull @SunType String type) {
        // Only type is required. The five times stay null until they are assigned directly on the
        // public fields.
        super();
        this.type = Preconditions.checkNotNull(type, "type cannot be null");
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SunEvents sunEvents = (SunEvents) o;
        // Objects.equals treats two null times as equal, so events that lack the same times can
        // still match.
        return Objects.equals(type, sunEvents.type) &&
                Objects.equals(setTime, sunEvents.setTime) &&
                Objects.equals(riseTime, sunEvents.riseTime) &&
                Objects.equals(dawnTime, sunEvents.dawnTime) &&
                Objects.equals(duskTime, sunEvents.duskTime) &&
                Objects.equals(noonTime, sunEvents.noonTime);
    }

    /**
     * Uses the same six fields as equals, including the mutable public times, so assigning a time
     * changes the hash.
     */
    @Override
    public final int hashCode() {
        return Objects.hash(type, setTime, riseTime, dawnTime, duskTime, noonTime);
    }
}
