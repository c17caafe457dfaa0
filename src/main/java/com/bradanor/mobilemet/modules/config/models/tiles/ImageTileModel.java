/*
 * Base for tiles that show an image. It stores a portrait and a landscape image name plus a
 * mutable slot for the loaded bitmap.
 */
package com.bradanor.mobilemet.modules.config.models.tiles;

import android.graphics.Bitmap;

/**
 * A tile showing an image, with an optional landscape image; bitmap caches the loaded image.
 */
public class ImageTileModel extends TileModel {

    public final String image;
    public final String landscape_image;
    public Bitmap bitmap;

    /**
     * Unlabelled overload, used by UGCTileModel.
     */
    public ImageTileModel(Type type, TileSize size, String image, String landscape_image) {
        super(type, size);
        this.image = image;
        this.landscape_image = landscape_image;
    }

    /**
     * In this overload the label comes before the images.
     */
    public ImageTileModel(Type type, TileSize size, String label, String image, String landscape_image) {
        super(type, size, label);
        this.image = image;
        this.landscape_image = landscape_image;
    }
}
