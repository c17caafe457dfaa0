/*
 * Tile model of type STD_MEDIA that carries a media configuration along with the size passed to
 * its parent.
 */
package com.bradanor.mobilemet.modules.config.models.tiles;

import com.bradanor.mobilemet.modules.config.models.MediaConfigModel;

public class MediaTileModel extends TileModel {
    public final MediaConfigModel mediaConfig;

    public MediaTileModel(MediaConfigModel mediaConfig, HomeTile.TileSize tileSize) {
        super(HomeTile.Type.STD_MEDIA, tileSize);
        this.mediaConfig = mediaConfig;
    }

}
