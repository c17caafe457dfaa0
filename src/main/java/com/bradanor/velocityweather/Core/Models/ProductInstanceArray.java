package com.bradanor.velocityweather.Core.Models;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bradanor.velocityweather.Utilities.Preconditions;

import java.util.List;

/**
 * ProductInstanceArray.
 * A list of product instances.
 */
public class ProductInstanceArray extends APIList<ProductInstance> {

    /**
     * The forecast issued time.
     */
    @Nullable
    private String forecastIssuedTime;

    /**
     * Constructor.
     *
     * @param instances           list of APIModel forecast instances
     * @param forecastIssuedTime the forecast issued time
     */
    public ProductInstanceArray(@NonNull List<ProductInstance> instances, @NonNull String forecastIssuedTime) {
        // The superclass call must come first, so a null list already fails inside APIList before
        // this check runs.
        super(instances);
        Preconditions.checkNotNull(instances, "list cannot be null");
        Preconditions.checkNotNull(forecastIssuedTime, "forecastIssuedTime cannot be null");
        this.forecastIssuedTime = forecastIssuedTime;
    }

    /**
     * Constructor.
     *
     * @param instances list of APIModel forecast instances
     */
    public ProductInstanceArray(@NonNull List<ProductInstance> instances) {
        // forecastIssuedTime stays null with this constructor, which is why its getter is
        // nullable.
        super(instances);
        Preconditions.checkNotNull(instances, "list cannot be null");
    }

    /**
     * Gets the last forecast issued time.
     *
     * @return {@link #forecastIssuedTime}
     */
    @Nullable
    public String getForecastIssuedTime() {
        return forecastIssuedTime;
    }

    /**
     * To string method.
     *
     * @return a string representation composed of all the forecast instances.
     */
    @Override
    @NonNull
    public String toString() {
        // Writes one line per instance, each ending in a newline. The forecast issued time is not
        // included.
        StringBuilder builder = new StringBuilder();
        for (ProductInstance instance : this) {
            builder.append(instance);
            builder.append("\n");
        }

        return builder.toString();
    }

}
