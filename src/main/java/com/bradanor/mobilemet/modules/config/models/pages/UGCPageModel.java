/*
 * Page model always typed STD_UGC. It adds only the info text to the common fields PageModel
 * keeps.
 */
package com.bradanor.mobilemet.modules.config.models.pages;

import com.bradanor.mobilemet.modules.application.controllers.TabController;
import com.sybemex.forecastsdk.models.BSAdInfo;

import java.util.List;

/**
 * STD_UGC page (user content submission) with its info text.
 */
public class UGCPageModel extends PageModel {

    public final String info;

    public UGCPageModel(String info, String menutitle, String title, String iconName, List<BSAdInfo> ad_list) {
        super(TabController.TabType.STD_UGC, menutitle, title, iconName, ad_list);
        this.info = info;
    }
}
