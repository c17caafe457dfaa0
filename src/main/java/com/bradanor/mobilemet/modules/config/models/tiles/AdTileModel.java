/*
 * Ad tile whose layout size is always FULL, while adSize separately chooses the ad's own
 * dimensions.
 */
package com.bradanor.mobilemet.modules.config.models.tiles;

import com.sybemex.forecastsdk.models.BSAdInfo;

/**
 * STD_ADS tile: an ad unit shown at one of the ad tile sizes. It always fills a row.
 */
public class AdTileModel extends TileModel {

    public enum AdTileSize {
        STANDARD,
        DOUBLE,
        FULL,
    }

    public final AdTileSize adSize;
    public final BSAdInfo ad;

    public AdTileModel(AdTileSize adSize, BSAdInfo ad) {
        // TileSize.FULL is fixed here whatever adSize is given.
        super(Type.STD_ADS, TileSize.FULL);
        this.adSize = adSize;
        this.ad = ad;
    }
}
