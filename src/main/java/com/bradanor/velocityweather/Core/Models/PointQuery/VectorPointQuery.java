package com.bradanor.velocityweather.Core.Models.PointQuery;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bradanor.velocityweather.Core.DataValue;

import java.util.Locale;
import java.util.Objects;

/**
 * A vector value at a point on the map.
 */
public final class VectorPointQuery extends PointQuery {
    /**
     * The cardinal direction. The expected format is typically an approximately 3 character string - e.g. `WSW`, `NW`,
     * etc.
     */
    @Nullable
    public final String cardinalDirection;

    /**
     * The direction in degrees where 0 is north.
     */
    public final int direction;

    /**
     * The magnitude. Think of this vector as a vector on the wind barb - if this point query represents a wind barb,
     * this will hold the additional details.
     */
    @Nullable
    public final DataValue magnitude;

    public VectorPointQuery(@NonNull String productCode, @Nullable String cardinalDirection, int direction,
                            @Nullable DataValue magnitude) {
        super(productCode);
        this.cardinalDirection = cardinalDirection;
        this.direction = direction;
        this.magnitude = magnitude;
    }

    public VectorPointQuery(String productCode, String cardinalDirection, int direction) {
        this(productCode, cardinalDirection, direction, null);
    }

    public VectorPointQuery(String productCode, DataValue magnitude) {
        // direction is set to 0 here, but getDescription ignores it because there is no cardinal
        // direction.
        this(productCode, null, 0, magnitude);
    }

    /**
     * Fallback order: direction with cardinal and magnitude, then direction with cardinal, then
     * magnitude alone, then productCode.
     */
    @Override
    public String getDescription() {
        if (!TextUtils.isEmpty(cardinalDirection) && magnitude != null) {
            // Locale.US keeps the degree digits in ASCII on any device locale. For example, 250
            // and "WSW" give "250 WSW" followed by the magnitude's description.
            return String.format(Locale.US, "%d %s %s", direction, cardinalDirection, magnitude.getDescription());
        } else if (!TextUtils.isEmpty(cardinalDirection)) {
            // Without a magnitude, direction 315 and "NW" give "315 NW".
            return String.format(Locale.US, "%d %s", direction, cardinalDirection);
        } else if (magnitude != null) {
            return magnitude.getDescription();
        }
        return productCode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // direction is always compared, even when it is ignored for display. Queries that differ
        // only in direction are still not equal.
        VectorPointQuery that = (VectorPointQuery) o;
        return Objects.equals(productCode, that.productCode)
                && Objects.equals(cardinalDirection, that.cardinalDirection)
                && Objects.equals(direction, that.direction)
                && Objects.equals(magnitude, that.magnitude);
    }

    @Override
    public int hashCode() {
        return Objects.hash(productCode, cardinalDirection, direction, magnitude);
    }
}
