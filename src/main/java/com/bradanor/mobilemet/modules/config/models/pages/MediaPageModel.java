/*
 * Page model always typed STD_MEDIA that carries one stream's settings. Unlike the web and Twitter
 * pages, the caller cannot choose the tab type.
 */
package com.bradanor.mobilemet.modules.config.models.pages;

import com.bradanor.mobilemet.modules.application.controllers.TabController;
import com.bradanor.mobilemet.modules.config.models.MediaConfigModel;
import com.sybemex.forecastsdk.models.BSAdInfo;

import java.util.List;

/**
 * STD_MEDIA page playing one media stream.
 */
public class MediaPageModel extends PageModel {

    public final MediaConfigModel media;

    public MediaPageModel(MediaConfigModel media, String menutitle, String title, String iconName, List<BSAdInfo> ad_list) {
        super(TabController.TabType.STD_MEDIA, menutitle, title, iconName, ad_list);
        this.media = media;
    }
}
