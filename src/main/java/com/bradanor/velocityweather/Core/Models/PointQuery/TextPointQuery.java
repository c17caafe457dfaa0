/*
 * Holds a plain text value for a product code at a map point. The description shows that text, or
 * the product code when the text is empty.
 */
package com.bradanor.velocityweather.Core.Models.PointQuery;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bradanor.velocityweather.Utilities.Preconditions;

import java.util.Objects;

/**
 * A text value at a point on the map.
 */
public final class TextPointQuery extends PointQuery {
    @NonNull
    public final String text;

    public TextPointQuery(@NonNull String productCode, @NonNull String text) {
        super(productCode);
        // The text is checked against null, so only the empty string can trigger the fallback in
        // getDescription.
        this.text = Preconditions.checkNotNull(text, "text cannot be null");
    }

    @Override
    public String getDescription() {
        // Empty text "" is described by the product code instead, so the user never sees a blank
        // label.
        return !TextUtils.isEmpty(text) ? text : productCode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        TextPointQuery that = (TextPointQuery) o;
        // Equal only when both the product code and the text match.
        return Objects.equals(productCode, that.productCode) && Objects.equals(text, that.text);
    }

    @Override
    public int hashCode() {
        return Objects.hash(productCode, text);
    }
}
