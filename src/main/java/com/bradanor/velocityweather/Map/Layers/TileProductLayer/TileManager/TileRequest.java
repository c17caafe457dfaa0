package com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileManager;

/**
 * This class is simple an aggregation of a product key and tile key. It is used
 * to communicate "tile requests" to other captured classes, like the loading
 * queue, or the tile decoding workers.
 */
final class TileRequest {

    // ------------------------------------------------------------------------
    // CONSTRUCTORS

    /**
     * Creates a new tile request.
     *
     * @param product The product key used for this request.
     * @param key The tile key used for this request.
     */
    public TileRequest(ProductKey product, TileKey key) {
        // Both values are stored as given. Workers read key.x, key.y and key.z directly, so a
        // request handed to a worker needs a non-null key.
        this.product = product;
        this.key = key;
    }

    public final ProductKey product;
    public final TileKey key;

}
