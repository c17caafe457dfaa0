package com.bradanor.velocityweather.Core.Models.PointQuery;

import android.support.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.APIModel;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.util.Objects;

/**
 * A value at a point on the map.
 */
public abstract class PointQuery extends APIModel{

    /**
     * The product code for which the value is being rendered.
     */
    @NonNull
    public final String productCode;

    /**
     * Every subclass must pass a non-null product code. getDescription implementations use it as
     * their fallback text.
     */
    protected PointQuery(@NonNull String productCode) {
        Preconditions.checkNotNull(productCode, "productCode cannot be null");
        this.productCode = productCode;
    }

    /**
     * getClass() keeps different query types apart, so a TextPointQuery and a NumericPointQuery
     * with the same productCode are never equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PointQuery that = (PointQuery) o;
        return Objects.equals(productCode, that.productCode);
    }

    @Override
    public int hashCode() {
        return Objects.hash(productCode);
    }

    /**
     * Get text suitable for display to the user
     *
     * @return the description
     */
    public abstract String getDescription();
}
