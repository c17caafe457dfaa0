/*
 * Turns a page model's list of category feeds into three linked ways to move between them: a
 * ViewPager of fragments, ActionBar tabs and a spinner list. The constructor installs itself as
 * the pager's adapter and page listener, and addTabs builds the tabs with itself as their
 * listener. Swiping a page moves the action bar selection, and picking a tab or navigation item
 * moves the pager without animation, so both stay on the same position. Every view reads
 * pageModel.feed_list, so a position means the same feed everywhere. Each selected page, and the
 * first page at construction, logs an event named after that feed's category.
 */
package com.bradanor.mobilemet.views.rss;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.bradanor.mobilemet.Util;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.modules.config.models.pages.CategoriesFeedModel;
import com.bradanor.mobilemet.modules.config.models.pages.CategoriesPageModel;
import com.sybemex.forecastsdk.controllers.ApplicationContextManager;
import com.sybemex.forecastsdk.utils.Logger;
import com.baynews9.baynews9plus.R;

final class CategoryTabsAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener, ActionBar.OnNavigationListener, ActionBar.TabListener, SpinnerAdapter {
    private final Context context;
    private final ActionBar actionBar;
    private final ViewPager viewPager;
    public final CategoriesPageModel pageModel;

    public CategoryTabsAdapter(Fragment fragment, ViewPager viewPager, CategoriesPageModel model) {
        // The child fragment manager nests the page fragments under the hosting fragment rather
        // than the activity.
        super(fragment.getChildFragmentManager());
        pageModel = model;
        context = fragment.getActivity();
        actionBar = ( (AppCompatActivity)fragment.getActivity()).getSupportActionBar();
        this.viewPager = viewPager;
        this.viewPager.setAdapter(this);
        this.viewPager.setOnPageChangeListener(this);
        // logCategoryView(0) reads entry 0, so it is skipped when the list has no feeds.
        if (!pageModel.feed_list.isEmpty()) {
            logCategoryView(0);
        }
    }

    public int getCount() {
        return pageModel.feed_list.size();
    }

    /**
     * Called by the pager when a page needs a fragment; each page is a new TabletCategoriesView
     * whose arguments carry the feed's _id, the page id from the app config and the page title.
     */
    public Fragment getItem(int i) {
        Bundle args = new Bundle();
        args.putLong("feed", pageModel.feed_list.get(i).feed._id);
        args.putInt("page_id", SybeMexApplication.getInstance().config.getPageId(pageModel));
        args.putString("title", pageModel.title);
        return Fragment.instantiate(context, TabletCategoriesView.class.getName(), args);
    }

    public void onPageScrolled(int i, float v, int i1) {

    }

    public void onPageSelected(int i) {
        Logger.dLog("TabsAdapter", String.format("%d page selected", i), ApplicationContextManager.getInstance().getAppContext());
        // Keeps the action bar's tab or list selection on the page the user swiped to.
        actionBar.setSelectedNavigationItem(i);
        logCategoryView(i);
    }

    private void logCategoryView(int position) {
        // A null entry in feed_list is skipped rather than logged.
        if (pageModel.feed_list.get(position) != null) {
            CategoriesFeedModel model = pageModel.feed_list.get(position);
            Util.logEvent(context.getApplicationContext(), "RSS Page: " + model.category);
        }
    }

    public void onPageScrollStateChanged(int i) {

    }

    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        Logger.dLog("TabsAdapter", String.format("%d tab selected", tab.getPosition()), ApplicationContextManager.getInstance().getAppContext());
        viewPager.setCurrentItem(tab.getPosition(), false);
    }

    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

    }

    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

    }

    public void addTabs() {
        // Tabs are built only when the action bar has none, so a second call adds nothing; with
        // three feeds the first call adds three tabs and later calls return at once.
        if (actionBar.getTabCount() == 0) {

            for (CategoriesFeedModel feedModel : pageModel.feed_list) {
                ActionBar.Tab tab = actionBar.newTab()
                        .setText(feedModel.category)
                        ;
                if (feedModel.icon != null) {
                    // The icon string is used as a file path to load the drawable.
                    Drawable drawable = Drawable.createFromPath(feedModel.icon);
                    tab.setIcon(drawable);
                }
                tab.setTabListener(this);
                // Tabs are added unselected, so adding them fires no selection; the one matching
                // the pager's current page is selected after the loop.
                actionBar.addTab(tab, false);
            }

            Logger.dLog("TabsAdapter", String.format("makeTabs %d", viewPager.getCurrentItem()), ApplicationContextManager.getInstance().getAppContext());

            // An empty feed list adds no tabs, and there is then nothing to select.
            if (actionBar.getTabCount() > 0)
                actionBar.setSelectedNavigationItem(viewPager.getCurrentItem());
        }
    }

    /**
     * List-navigation callback; it moves the pager like a tab does and returns true to mark the
     * selection as handled.
     */
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        viewPager.setCurrentItem(itemPosition, false);
        return true;
    }

    /* Methods for Spinner list */
    @Override
    public boolean isEmpty() {
        return pageModel.feed_list.size() == 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row view is reused; a new one is inflated only when none is given.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(
                    android.R.layout.simple_spinner_item,
                    parent,
                    false
            );
        }

        TextView text = (TextView)convertView.findViewById(android.R.id.text1);
        text.setText(pageModel.feed_list.get(position).category);

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // Both the closed and drop-down rows use a single view type, matching getViewTypeCount.
        return 0;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(
                    R.layout.support_simple_spinner_dropdown_item,
                    parent,
                    false
            );
        }

        TextView text = (TextView)convertView.findViewById(android.R.id.text1);
        text.setText(pageModel.feed_list.get(position).category);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are the positions themselves, which stay stable while feed_list is unchanged.
        return true;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
