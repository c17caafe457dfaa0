/*
 * Fixed description of a navigation page: its tab type, menu title, page title, icon name and ad
 * units, exposed through the NavTab getters and copied into the Bundle of the page being opened.
 */
package com.bradanor.mobilemet.modules.config.models.pages;

import android.os.Bundle;

import com.bradanor.mobilemet.modules.application.controllers.TabController;
import com.bradanor.mobilemet.modules.home.interfaces.NavTab;
import com.sybemex.forecastsdk.models.BSAdInfo;

import java.util.List;

public class PageModel implements NavTab {

    public final TabController.TabType type;
    public final String menutitle;
    public final String title;
    public final String iconName;
    public final List<BSAdInfo> ad_list;

    public PageModel(TabController.TabType type, String menutitle, String title,
                     String iconName, List<BSAdInfo> ad_list) {
        this.type = type;
        this.menutitle = menutitle;
        this.title = title;
        this.iconName = iconName;
        this.ad_list = ad_list;
    }

    /**
     * Writes each non-null ad's network key under a 1-based key, and a null entry keeps its slot
     * number: ads [a, null, c] give adUnit1 and adUnit3 but no adUnit2. Keys already in the bundle
     * with the same name are overwritten.
     */
    @Override
    public void getBundle(Bundle bundle) {
        //Get all ad units and values
        for (int i = 0; i < ad_list.size(); i++) {
            if (ad_list.get(i) != null) {
                bundle.putString(String.format("adUnit%d", i + 1), ad_list.get(i).getAdNetworkKey());
            }
        }

    }

    @Override
    public String getIconName() {
        return iconName;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getMenuTitle() {
        return menutitle;
    }

    @Override
    public TabController.TabType getType() {
        return type;
    }
}
