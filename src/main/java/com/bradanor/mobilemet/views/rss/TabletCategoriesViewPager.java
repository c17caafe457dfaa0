/*
 * Pages through the feeds of a categories page and mirrors them in the action bar navigation. A
 * CategoryTabsAdapter built from the page config serves both the ViewPager and the action bar, as
 * tabs in tablet mode and as a drop-down list otherwise. onStart installs the navigation and
 * onStop removes it, so it is rebuilt on each start. lastpage carries the selected page across
 * pause, view destruction and saved state, and getActivePage prefers it over the feed id in the
 * arguments. TabletCategories calls setActivePage and resetPageSelection from its own onStart.
 */
package com.bradanor.mobilemet.views.rss;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bradanor.mobilemet.Util;
import com.bradanor.mobilemet.modules.config.models.FeedConfigModel;
import com.bradanor.mobilemet.modules.config.models.pages.CategoriesFeedModel;
import com.bradanor.mobilemet.modules.config.models.pages.CategoriesPageModel;
import com.bradanor.mobilemet.utils.config.SybeMexConfig;
import com.sybemex.forecastsdk.utils.Logger;
import com.baynews9.baynews9plus.R;
import com.google.firebase.analytics.FirebaseAnalytics;

public class TabletCategoriesViewPager extends Fragment implements Util.PageRefresh {
    private ViewPager pager = null;
    private FirebaseAnalytics analytics;
    protected CategoryTabsAdapter adapter = null;
    /**
     * -1 means no page is remembered; any value of 0 or more takes priority over the feed argument
     * in getActivePage.
     */
    protected int lastpage = -1;

    public TabletCategoriesViewPager() {
    }

    public void initNavigation() {
        ActionBar bar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        boolean tabletMode = getResources().getBoolean(R.bool.tablet_mode);
        if (tabletMode) {
            bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

            // Tablets show the feeds as action bar tabs
            adapter.addTabs();
        } else {
            bar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
            // The adapter serves both as the list items and as the selection listener.
            bar.setListNavigationCallbacks(adapter, adapter);
        }
    }

    public void clearNavigation() {
        ActionBar bar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // Resets both modes, so the action bar is left standard for whatever is shown next.
        bar.removeAllTabs();
        bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        bar.setListNavigationCallbacks(null, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Remembering the page here lets a later setActivePage restore it.
        lastpage = pager.getCurrentItem();
    }

    @Override
    public void onResume() {
        Logger.dLog("BaronWx:TabletCatsVP", "onResume()", getContext());
        super.onResume();

        CategoriesPageModel page = (CategoriesPageModel) SybeMexConfig.getPage(this);
        // With fewer than two feeds there is nothing to switch between, so the navigation that
        // onStart installed is replaced by standard mode.
        if (page.feed_list.size() < 2) {
            ActionBar bar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        }

        //Log page views
        analytics = FirebaseAnalytics.getInstance(getActivity().getApplicationContext());
        // This event fires on every resume, not only the first.
        analytics.logEvent("RSS_Tile_Clicked", null);
        Util.logPageView(getActivity().getApplicationContext(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.dLog("BaronWx:TabletCatsVP", "onCreateView()", getContext());

        View v = inflater.inflate(R.layout.tablet_categories_viewpager, container, false);
        pager = (ViewPager) v.findViewById(R.id.categoriesViewPager);
        setHasOptionsMenu(true);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.dLog("BaronWx:TabletCatsVP", "onActivityCreated()", getContext());
        super.onActivityCreated(savedInstanceState);

        // The adapter is created only when it is missing: on the first onActivityCreated, or after
        // onDestroyView has cleared it.
        if (this.adapter == null) {
            Logger.dLog("BaronWx:TabletCatsVP", " - Create TabsAdapter", getContext());
            CategoriesPageModel page = (CategoriesPageModel) SybeMexConfig.getPage(this);
            adapter = new CategoryTabsAdapter(this, pager, page);
            initNavigation();
        }
        if (savedInstanceState != null) {
            Logger.dLog("BaronWx:TabletCatsVP", " - savedInstanceState exists", getContext());
            // A restored index overrides any remembered value; for example, a saved 2 makes
            // getActivePage return 2 whatever the feed argument is.
            lastpage = savedInstanceState.getInt("current_page");
        }
        Logger.dLog("BaronWx:TabletCatsVP", String.format("lastpage %d", lastpage), getContext());
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        Logger.dLog("BaronWx:TabletCatsVP", String.format("onViewStateRestored() %s", savedInstanceState == null ? "null" : "got bundle"), getContext());
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // pager is null after onDestroyView, in which case no page is saved.
        if (pager != null)
            savedInstanceState.putInt("current_page", pager.getCurrentItem());
    }

    @Override
    public void onDestroy() {
        Logger.dLog("BaronWx:TabletCatsVP", "onDestroy()", getContext());
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        Logger.dLog("BaronWx:TabletCatsVP", "onDestroyView()", getContext());
        super.onDestroyView();
        // Read before the pager reference is dropped, so the page carries over to the next view.
        lastpage = pager.getCurrentItem();
        this.adapter = null;
        this.pager = null;
    }

    @Override
    public void onStart() {
        Logger.dLog("BaronWx:TabletCatsVP", "onStart()", getContext());
        super.onStart();

        // Tabs are rebuilt on each start because onStop removed them. In list mode the list is
        // restored and the active page is selected.
        if (getResources().getBoolean(R.bool.tablet_mode)) {
            initNavigation();
        } else {
            ActionBar bar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            bar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
            bar.setListNavigationCallbacks(adapter, adapter);
            // Reselects the remembered or argument-derived page in the drop-down. A result of -1,
            // meaning nothing was found, leaves the selection as it is.
            int active = getActivePage();
            if (active >= 0)
                bar.setSelectedNavigationItem(active);
        }
    }

    @Override
    public void onStop() {
        Logger.dLog("BaronWx:TabletCatsVP", "onStop()", getContext());
        super.onStop();
        clearNavigation();
    }

    public void setActivePage() {
        // Requires the adapter. pager is set in onCreateView before the adapter is made, and both
        // are cleared together in onDestroyView.
        if (adapter != null && getActivePage() >= 0) {
            pager.setCurrentItem(getActivePage());
        }
    }

    public int getActivePage() {
        int rval = -1;
        // Example: with lastpage at -1 and a feed argument matching the third entry of feed_list,
        // the loop returns 2. With no match, the result stays -1.
        if (lastpage >= 0) return lastpage;
        if (getArguments() != null) {
            long feedId = getArguments().getLong("feed");
            Logger.dLog("BaronWx:TabletCatsVP", String.format("find active page %s", feedId), getContext());

            for (int i = 0; i < adapter.pageModel.feed_list.size(); ++i) {
                CategoriesFeedModel fcfg = adapter.pageModel.feed_list.get(i);
                FeedConfigModel fmodel = fcfg.feed;
                if (fcfg != null && fmodel._id == feedId) {
                    rval = i;
                    break;
                }
            }
        }
        return rval;
    }

    public void resetPageSelection() {
        // After this, getActivePage falls back to the feed argument.
        lastpage = -1;
    }

    @Override
    public void refresh() {
        // Acts only while a view exists. It rebuilds the adapter from the current page config and
        // reinstalls the navigation, leaving lastpage untouched.
        if (adapter != null && pager != null) {
            clearNavigation();
            CategoriesPageModel page = (CategoriesPageModel) SybeMexConfig.getPage(this);
            adapter = new CategoryTabsAdapter(this, pager, page);
            initNavigation();
        }
    }
}
