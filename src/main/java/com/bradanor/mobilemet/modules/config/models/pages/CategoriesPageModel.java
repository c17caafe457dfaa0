/*
 * Page model for an RSS categories page: it is always typed STD_RSS and holds a list of category
 * feed entries, which can be searched either by feed object or by numeric feed id.
 */
package com.bradanor.mobilemet.modules.config.models.pages;

import com.bradanor.mobilemet.modules.application.controllers.TabController;
import com.bradanor.mobilemet.modules.config.models.FeedConfigModel;
import com.sybemex.forecastsdk.models.BSAdInfo;

import java.util.Iterator;
import java.util.List;

public class CategoriesPageModel extends PageModel {

    public final List<CategoriesFeedModel> feed_list;
    public final String title;

    public CategoriesPageModel(String menutitle, String title, String iconName, List<BSAdInfo> ad_list,
                                   List<CategoriesFeedModel> feed_list) {
        super(TabController.TabType.STD_RSS, menutitle, title, iconName, ad_list);
        this.feed_list = feed_list;
        this.title = menutitle;
    }

    /**
     * Stops at the first entry whose feed is the very same object as the argument, a reference
     * comparison rather than equals; an empty list gives false.
     */
    public boolean hasFeed(FeedConfigModel feed) {
        boolean found = false;
        Iterator<CategoriesFeedModel> itr = feed_list.iterator();
        while(!found && itr.hasNext())
            found = (itr.next().feed == feed);
        return found;
    }

    /**
     * Returns the first entry whose feed _id equals feedId, or null when nothing matches or the
     * list is empty.
     */
    public CategoriesFeedModel getFeed(long feedId) {
        CategoriesFeedModel feed = null;
        Iterator<CategoriesFeedModel> itr = feed_list.iterator();
        while(feed == null && itr.hasNext()) {
            feed = itr.next();
            if(feed.feed._id != feedId)
                feed = null;
        }
        return feed;
    }

}
