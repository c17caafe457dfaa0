/*
 * Holds a numeric DataValue for a product code, with an optional prefix. The display text joins
 * the prefix and the value's own description with a space.
 */
package com.bradanor.velocityweather.Core.Models.PointQuery;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.util.Objects;

/**
 * A numeric value at a point on the map.
 */
public final class NumericPointQuery extends PointQuery {
    @NonNull
    public final DataValue value;

    /**
     * A prefix is not required. It is used in display text in addition to {@link #value}.
     */
    @Nullable
    public final String prefix;

    /**
     * The value is checked against null, while the prefix may be null or empty.
     */
    public NumericPointQuery(@NonNull String productCode, @NonNull DataValue value, @Nullable String prefix) {
        super(productCode);
        this.value = Preconditions.checkNotNull(value, "value cannot be null");
        this.prefix = prefix;
    }

    /**
     * A convenience constructor that passes a null prefix, so the description is just the value's
     * text.
     */
    public NumericPointQuery(@NonNull String productCode, @NonNull DataValue value) {
        this(productCode, value, null);
    }

    @Override
    public String getDescription() {
        // If the prefix is "Max" and the value describes itself as "12", the result is "Max 12". A
        // null or "" prefix yields only the value's description, with no leading space.
        return !TextUtils.isEmpty(prefix) ? prefix + " " + value.getDescription() : value.getDescription();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        NumericPointQuery that = (NumericPointQuery) o;
        // The prefix takes part in equality, so the same value with different prefixes gives
        // unequal queries.
        return Objects.equals(productCode, that.productCode) && Objects.equals(value, that.value)
                && Objects.equals(prefix, that.prefix);
    }

    @Override
    public int hashCode() {
        return Objects.hash(productCode, value, prefix);
    }
}
