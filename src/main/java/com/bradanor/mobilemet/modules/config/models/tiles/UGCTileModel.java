/*
 * Image tile always typed STD_UGC. It uses the unlabelled constructor, so no label is passed.
 */
package com.bradanor.mobilemet.modules.config.models.tiles;

/**
 * STD_UGC tile (submit your content) with its background images.
 */
public class UGCTileModel extends ImageTileModel {

    public UGCTileModel(String image, String landscape_image, TileSize size) {
        super(Type.STD_UGC, size, image, landscape_image);
    }
}
