/*
 * Image tile always typed STD_ALERTS that forwards its label and both images to the labelled
 * ImageTileModel constructor.
 */
package com.bradanor.mobilemet.modules.config.models.tiles;

/**
 * STD_ALERTS tile with its background images and label.
 */
public class AlertsTileModel extends ImageTileModel {

    public AlertsTileModel(String image, String landscape_image, String label, TileSize size) {
        super(Type.STD_ALERTS, size, label, image, landscape_image);
    }
}
