/*
 * Holds the settings that TileProductLayer.onCreate reads to build a layer. Every constructor
 * checks that its strings are not null; the two taking a timestep also reject values below 1 and
 * mark the layer animated, while the one without a timestep leaves it unanimated. The overridden
 * setters call the base class and return this type so calls can be chained, e.g. new
 * TileProductLayerOptions(name, code, config).zIndex(2).opacity(0.5f).
 */
package com.bradanor.velocityweather.Map.Layers.TileProductLayer;

import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;

import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.Utilities.Preconditions;

/**
 * Defines a TileProductLayerOptions that contains the necessary information to create a new
 * tile products layer.
 */
public class TileProductLayerOptions extends LayerOptions<TileProductLayerOptions> {

    public final String productCode;
    public final String productName;
    public final String productConfig;
    /**
     * Stays 0 when the constructor without a timestep is used.
     */
    public float productTimestep;
    /**
     * Stays 0 unless instancesLimit(int) is called; the layer passes it on as the limit for
     * instance list requests.
     */
    public int instancesLimit;
    public boolean animated;

    public TileProductLayerOptions(@NonNull String product, @NonNull String productConfig, @FloatRange(from = 1) float timestep) {
        Preconditions.checkNotNull(product, "productCode cannot be null");
        Preconditions.checkNotNull(productConfig, "productConfig cannot be null");
        // The @FloatRange annotation is only a lint hint, so this check enforces the range at run
        // time; a timestep of 0.5 throws.
        if (timestep < 1) throw new IllegalArgumentException("productTimestep can't be < 1");
        // With this constructor the product code is also used as the display name.
        this.productName = product;
        this.productCode = product;
        this.productConfig = productConfig;
        this.productTimestep = timestep;
        this.animated = true;
    }

    public TileProductLayerOptions(@NonNull String productName, @NonNull String product, @NonNull String productConfig, @FloatRange(from = 1) float timestep) {
        Preconditions.checkNotNull(productName, "productName cannot be null");
        Preconditions.checkNotNull(product, "productCode cannot be null");
        Preconditions.checkNotNull(productConfig, "productConfig cannot be null");
        if (timestep < 1) throw new IllegalArgumentException("productTimestep can't be < 1");
        this.productName = productName;
        this.productCode = product;
        this.productConfig = productConfig;
        this.productTimestep = timestep;
        this.animated = true;
    }

    public TileProductLayerOptions(@NonNull String productName, @NonNull String product, @NonNull String productConfig) {
        Preconditions.checkNotNull(productName, "productName cannot be null");
        Preconditions.checkNotNull(product, "productCode cannot be null");
        Preconditions.checkNotNull(productConfig, "productConfig cannot be null");

        this.productName = productName;
        this.productCode = product;
        this.productConfig = productConfig;
        // No timestep is given, so productTimestep keeps its default of 0.
        this.animated = false;
    }

    @Override
    public TileProductLayerOptions zIndex(@FloatRange(from = 0, to = 1000) float zIndex) {
        super.zIndex(zIndex);
        return this;
    }

    @Override
    public TileProductLayerOptions opacity(@FloatRange(from = 0, to = 1) float opacity) {
        super.opacity(opacity);
        return this;
    }

    @Override
    public TileProductLayerOptions maxAge(int maxAge) {
        super.maxAge(maxAge);
        return this;
    }

    /**
     * Overrides the value chosen by the constructor.
     */
    public TileProductLayerOptions animated(boolean animated) {
        this.animated = animated;
        return this;
    }

    public TileProductLayerOptions instancesLimit(int instancesLimit) {
        this.instancesLimit = instancesLimit;
        return this;
    }
}
