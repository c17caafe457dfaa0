/*
 * Immutable record of one legend in the legends bar: an optional display label plus the product
 * code, product config and loaded legend, the last three rejected at construction if null. No
 * equals is defined, so sets of items compare them by identity; LegendsBar checks product codes
 * itself before adding, which keeps one item per code.
 */
package com.bradanor.velocityweather.UI.LegendsBar;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.Legend;
import com.bradanor.velocityweather.Utilities.Preconditions;

final class LegendItem {

    @Nullable
    private final String label;

    @NonNull
    private final String productCode;

    @NonNull
    private final String productConfig;

    @NonNull
    private final Legend legend;

    LegendItem(@Nullable String name, @NonNull String productCode, @NonNull String productConfig, @NonNull Legend legend) {

        Preconditions.checkNotNull(productCode, "productCode cannot be null");
        Preconditions.checkNotNull(productConfig, "productConfig cannot be null");
        Preconditions.checkNotNull(legend, "legend cannot be null");

        this.label = name;
        this.productCode = productCode;
        this.productConfig = productConfig;
        this.legend = legend;
    }

    @Nullable
    String getLabel() {
        return label;
    }

    @NonNull
    String getProductCode() {
        return productCode;
    }

    @NonNull
    Legend getLegend() {
        return legend;
    }
}
