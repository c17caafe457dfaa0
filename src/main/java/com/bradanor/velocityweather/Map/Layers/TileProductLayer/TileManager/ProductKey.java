/*
 * Identifies a tile product by numeric id and name; the display code compares these keys by
 * reference, not by field values.
 */
package com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileManager;

final class ProductKey {

    public final int version = 1;
    public final int productId;
    public final String productName;

    public ProductKey(int productId, String productName) {
        this.productId = productId;
        this.productName = productName;
    }
}
