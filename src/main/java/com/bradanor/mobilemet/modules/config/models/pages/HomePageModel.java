/*
 * Page model for the tiled home page; it owns the tile list and, once the categories pages exist,
 * links each feed tile to the page that lists its feed.
 */
package com.bradanor.mobilemet.modules.config.models.pages;

import com.bradanor.mobilemet.modules.application.controllers.TabController;
import com.bradanor.mobilemet.modules.config.models.tiles.FeedTileModel;
import com.bradanor.mobilemet.modules.config.models.tiles.HomeTile;
import com.bradanor.mobilemet.utils.config.SybeMexConfig;
import com.sybemex.forecastsdk.models.BSAdInfo;

import java.util.List;

/**
 * STD_TILES page: the tiled home page and its tiles.
 */
public class HomePageModel extends PageModel {

    public final List<HomeTile> tiles;

    public HomePageModel(String menutitle, String title, String iconName, List<BSAdInfo> ad_list, List<HomeTile> tiles) {
        super(TabController.TabType.STD_TILES, menutitle, title, iconName, ad_list);
        this.tiles = tiles;
    }

    /**
     * Points each feed tile at the categories page that lists its feed (page_index stays -1 when
     * none does).
     */
    public void linkCategories(List<CategoriesPageModel> categoriesPages, SybeMexConfig config) {
        // Only FeedTileModel tiles are linked; ArticleFeedTileModel and every other tile type are
        // left untouched.
        for (HomeTile tile : tiles) {
            if (tile instanceof FeedTileModel) {
                FeedTileModel feedTile = (FeedTileModel) tile;
                // The first page whose hasFeed matches wins. If two categories pages list the same
                // feed, the earlier one in the list is used and the loop stops.
                for (CategoriesPageModel page : categoriesPages) {
                    if (page.hasFeed(feedTile.feed)) {
                        feedTile.page_index = config.getPageId(page);
                        break;
                    }
                }
            }
        }
    }
}
