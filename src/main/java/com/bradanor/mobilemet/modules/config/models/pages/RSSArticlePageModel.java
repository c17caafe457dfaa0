/*
 * Page model always typed STD_RSS_ARTICLE that holds the feed whose articles it lists. The menu
 * title, title, icon and ads pass unchanged to PageModel.
 */
package com.bradanor.mobilemet.modules.config.models.pages;

import com.bradanor.mobilemet.modules.application.controllers.TabController;
import com.bradanor.mobilemet.modules.config.models.FeedConfigModel;
import com.sybemex.forecastsdk.models.BSAdInfo;

import java.util.List;

/**
 * STD_RSS_ARTICLE page showing the articles of one feed.
 */
public class RSSArticlePageModel extends PageModel {

    public final FeedConfigModel feed;

    public RSSArticlePageModel(FeedConfigModel feed, String menutitle, String title, String iconName, List<BSAdInfo> ad_list) {
        super(TabController.TabType.STD_RSS_ARTICLE, menutitle, title, iconName, ad_list);
        this.feed = feed;
    }
}
