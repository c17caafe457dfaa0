/*
 * Marks a map point that has no data for a product code. The constructor sets the description text
 * to the fixed "No data" for every instance.
 */
package com.bradanor.velocityweather.Core.Models.PointQuery;

import android.support.annotation.NonNull;

import java.util.Objects;

/**
 * A no data value at a point on the map.
 */
public final class EmptyPointQuery extends PointQuery {

    public final String text;

    public EmptyPointQuery(@NonNull String productCode) {
        super(productCode);
        this.text = "No data";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        EmptyPointQuery that = (EmptyPointQuery) o;
        // Text is compared for completeness, but it is the same constant in every instance, so in
        // practice equality depends only on the product code.
        return Objects.equals(productCode, that.productCode) && Objects.equals(text, that.text);
    }

    @Override
    public int hashCode() {
        return Objects.hash(productCode, text);
    }

    @Override
    public String getDescription() {
        return text;
    }
}
