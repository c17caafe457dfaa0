/*
 * Pairs a feed with the label and icon names a categories page shows for it. The feed is held by
 * reference, so the _id later set on that feed object is the one seen here.
 */
package com.bradanor.mobilemet.modules.config.models.pages;

import com.bradanor.mobilemet.modules.config.models.FeedConfigModel;

/**
 * One category (feed) of an STD_RSS page: its label, icon and placeholder image.
 */
public class CategoriesFeedModel {

    public final FeedConfigModel feed;
    public final String category;
    public final String icon;
    public final String placeholder_icon;

    public CategoriesFeedModel(FeedConfigModel feed, String category, String icon, String placeholder_icon) {
        this.feed = feed;
        this.category = category;
        this.icon = icon;
        this.placeholder_icon = placeholder_icon;
    }
}
