/*
 * Feed tile typed STD_RSS_ARTICLE. Unlike FeedTileModel it has no page index or cached bitmap, so
 * HomePageModel.linkCategories never touches it.
 */
package com.bradanor.mobilemet.modules.config.models.tiles;

import com.bradanor.mobilemet.modules.config.models.FeedConfigModel;

/**
 * STD_RSS_ARTICLE tile showing the newest article of a feed; tapping opens the article page.
 */
public class ArticleFeedTileModel extends TileModel {

    public final FeedConfigModel feed;
    public final String placeholder_icon;

    public ArticleFeedTileModel(FeedConfigModel feed, String label, String placeholder_icon, TileSize size) {
        super(Type.STD_RSS_ARTICLE, size, label);
        this.feed = feed;
        this.placeholder_icon = placeholder_icon;
    }
}
