/*
 * Contract every home tile meets: a type, a layout size, a label and a size string. The enums name
 * the allowed tile types and sizes.
 */
package com.bradanor.mobilemet.modules.config.models.tiles;

/**
 * A tile of the tiled home page.
 */
public interface HomeTile {

    enum Type {
        STD_FORECAST,
        STD_MAP,
        STD_ALERTS,
        STD_WEB,
        STD_EXTWEB,
        STD_RSS,
        STD_RSS_ARTICLE,
        STD_MEDIA,
        STD_TWITTER,
        STD_UGC,
        STD_ADS,
    }

    enum TileSize {
        QUARTER,
        HALF,
        FULL,
    }

    String getSizeString();

    String getLabel();

    Type getType();

    TileSize getSize();
}
