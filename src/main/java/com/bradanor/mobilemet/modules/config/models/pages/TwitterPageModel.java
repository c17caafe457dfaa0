/*
 * Page model whose tab type the caller supplies, so the same class carrying a timeline can back
 * more than one tab kind. twitter may be null when no timeline is set.
 */
package com.bradanor.mobilemet.modules.config.models.pages;

import com.bradanor.mobilemet.modules.application.controllers.TabController;
import com.bradanor.mobilemet.modules.config.models.TwitterConfigModel;
import com.sybemex.forecastsdk.models.BSAdInfo;

import java.util.List;

/**
 * STD_TWITTER (and STD_MAP) page with an optional Twitter timeline.
 */
public class TwitterPageModel extends PageModel {

    public final TwitterConfigModel twitter;

    public TwitterPageModel(TabController.TabType type, TwitterConfigModel twitter, String menutitle, String title, String iconName, List<BSAdInfo> ad_list) {
        super(type, menutitle, title, iconName, ad_list);
        this.twitter = twitter;
    }
}
