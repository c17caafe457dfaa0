/*
 * Feed tile typed STD_RSS with two mutable fields that are filled after construction: the linked
 * page index and a cached image.
 */
package com.bradanor.mobilemet.modules.config.models.tiles;

import android.graphics.Bitmap;

import com.bradanor.mobilemet.modules.config.models.FeedConfigModel;

/**
 * STD_RSS tile showing the newest article of a feed. page_index is the categories page listing
 * the feed (set by HomePageModel.linkCategories), -1 when there is none; bitmap caches the loaded image.
 */
public class FeedTileModel extends TileModel {

    public final FeedConfigModel feed;
    public final String placeholder_icon;
    /**
     * Stays -1 when no categories page lists the feed, so -1 means the tile is unlinked.
     */
    public int page_index = -1;
    public Bitmap bitmap;

    public FeedTileModel(FeedConfigModel feed, String label, String placeholder_icon, TileSize size) {
        super(Type.STD_RSS, size, label);
        this.feed = feed;
        this.placeholder_icon = placeholder_icon;
    }
}
