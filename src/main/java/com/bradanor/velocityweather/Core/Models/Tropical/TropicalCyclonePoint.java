/*
 * Describes one point of a storm track, tagged as history, base cone or fan cone. It has a
 * required coordinate, time, classification text and classification value, plus nullable wind,
 * cone radius and end point data. Equality and hashing use only the five required fields.
 */
package com.bradanor.velocityweather.Core.Models.Tropical;

import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Date;
import java.util.List;

public final class TropicalCyclonePoint {
    /**
     * These values fill the int type field. The Type annotation restricts arguments to these three
     * only at compile time through lint; SOURCE retention drops it from the class file, so any int
     * is accepted at runtime.
     */
    public static final int HISTORY = 0;
    public static final int BASECONE = 1;
    public static final int FANCONE = 2;

    @IntDef({HISTORY, BASECONE, FANCONE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }

    public TropicalCyclonePoint(@NonNull LatLng coordinate,@Type int type,
                                @NonNull Date time,
                                @NonNull String classificationText,
                                @NonNull String classificationValue) {
        this.coordinate = Preconditions.checkNotNull(coordinate, "coordiante cannot be null");
        this.type = Preconditions.checkNotNull(type, "type cannot be null");
        this.time = Preconditions.checkNotNull(time, "time cannot be null");
        this.classificationText = Preconditions.checkNotNull(classificationText, "classificationText cannot be null");
        this.classificationValue = Preconditions.checkNotNull(classificationValue, "classificationValue cannot be null");
    }

    @NonNull
    public final LatLng coordinate;
    @NonNull
    public final Date time;
    public final
    @Type
    int type;
    @NonNull
    public final String classificationText;
    @NonNull
    public final String classificationValue;

    @Nullable
    public DataValue windMaxSustained;
    @Nullable
    public DataValue windGust;
    @Nullable
    public DataValue coneRadius;

    @Nullable
    public List<LatLng> endPoints;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TropicalCyclonePoint tcObj = (TropicalCyclonePoint) o;
        // The int type is compared first, then coordinate, time and both classification strings;
        // windMaxSustained, windGust, coneRadius and endPoints play no part.
        if (type != tcObj.type) return false;
        if (!coordinate.equals(tcObj.coordinate)) return false;
        if (!time.equals(tcObj.time)) return false;
        if (!classificationText.equals(tcObj.classificationText)) return false;
        return classificationValue.equals(tcObj.classificationValue);
    }

    @Override
    public int hashCode() {
        // Chains the same five fields as equals with the multiplier 31; type adds its raw int, so
        // a FANCONE point adds 2 at that step.
        int result = coordinate.hashCode();
        result = 31 * result + type;
        result = 31 * result + time.hashCode();
        result = 31 * result + classificationText.hashCode();
        result = 31 * result + classificationValue.hashCode();
        return result;
    }
}
