package com.bradanor.mobilemet.modules.config.models.pages;

import com.bradanor.mobilemet.modules.application.controllers.TabController;
import com.bradanor.mobilemet.modules.config.models.WebConfigModel;
import com.sybemex.forecastsdk.models.BSAdInfo;

import java.util.List;

/**
 * STD_WEB or STD_EXTWEB page showing one web page.
 */
public class WebPageModel extends PageModel {

    /**
     * Set only by the constructor, with no null check, and final, so it is the same object for the
     * whole life of the page model.
     */
    public final WebConfigModel www;

    public WebPageModel(TabController.TabType type, WebConfigModel www, String menutitle, String title, String iconName, List<BSAdInfo> ad_list) {
        super(type, menutitle, title, iconName, ad_list);
        this.www = www;
    }
}
