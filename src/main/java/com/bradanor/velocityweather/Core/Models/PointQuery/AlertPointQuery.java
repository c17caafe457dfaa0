/*
 * Wraps a weather alert as a value at a map point. The product code comes from the alert's code,
 * and the description shows the alert type. Equality and hashing combine the product code with the
 * alert.
 */
package com.bradanor.velocityweather.Core.Models.PointQuery;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bradanor.velocityweather.Core.Models.NWS.Alert;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.util.Objects;

/**
 * An alert value at a point on the map.
 */
public final class AlertPointQuery extends PointQuery {
    @NonNull
    public final Alert alert;

    public AlertPointQuery(@NonNull Alert alert) {
        super(alert.code);
        this.alert = Preconditions.checkNotNull(alert, "alert cannot be null");
    }

    @Override
    public String getDescription() {
        // TextUtils.isEmpty treats both null and "" as empty, so an alert without a type is
        // described by its code (the product code).
        return !TextUtils.isEmpty(alert.type) ? alert.type : productCode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AlertPointQuery that = (AlertPointQuery) o;
        // Two alert queries match only when both the product code and the alert itself are equal.
        return Objects.equals(productCode, that.productCode) && Objects.equals(alert, that.alert);
    }

    @Override
    public int hashCode() {
        return Objects.hash(productCode, alert);
    }
}
