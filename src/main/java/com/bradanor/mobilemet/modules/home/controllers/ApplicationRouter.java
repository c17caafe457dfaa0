/*
 * Routes navigation inside an activity: every page request ends in openPage, which records the
 * page on a back stack, swaps the page fragment into R.id.view_frame, sets the action bar title,
 * logs Firebase Analytics click events and may request an interstitial ad. Page requests come from
 * a NavTab through the display mode, from intent deep-link extras, or from the direct show
 * methods, while popPage reopens the page below the top without pushing it again. The back stack
 * and current view survive recreation in two steps: the constructor only reads them from the saved
 * Bundle, and restoreView must be called to make them current. Interstitials are requested either
 * after enough seconds have passed or after enough page opens, as the first interstitial config
 * sets.
 */
package com.bradanor.mobilemet.modules.home.controllers;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;

import com.bradanor.mobilemet.Util;
import com.bradanor.mobilemet.fragments.MapViewFragment;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.modules.application.controllers.TabController;
import com.bradanor.mobilemet.modules.config.models.FeedConfigModel;
import com.bradanor.mobilemet.modules.config.models.InterstitialConfigModel;
import com.bradanor.mobilemet.modules.config.models.pages.RSSArticlePageModel;
import com.bradanor.mobilemet.modules.home.fragments.TiledHomeFragment;
import com.bradanor.mobilemet.modules.home.interfaces.DisplayMode;
import com.bradanor.mobilemet.modules.home.interfaces.NavTab;
import com.bradanor.mobilemet.modules.home.interfaces.TabIntentFactory;
import com.bradanor.mobilemet.modules.home.models.BackStackItem;
import com.bradanor.mobilemet.utils.RCValues;
import com.bradanor.mobilemet.views.rss.TabletCategories;
import com.bradanor.mobilemet.views.tiles.TabletArticlesViewPager;
import com.bradanor.mobilemet.views.twitter.TabletTwitterView;
import com.bradanor.mobilemet.views.web.TabletWebView;
import com.sybemex.forecastsdk.ui.baronalerts.BSAlertsInboxFragment;
import com.sybemex.forecastsdk.ui.forecast.BSForecastFragment;
import com.sybemex.forecastsdk.utils.Logger;
import com.baynews9.baynews9plus.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class ApplicationRouter {

    /**
     * Ordered page history whose last entry is the page on top; openPage moves a reopened page to
     * the end instead of adding a second copy.
     */
    private final ArrayList<BackStackItem> backStack = new ArrayList<>();
    /**
     * Restored state waits in these fields until restoreView applies it.
     */
    private ArrayList<BackStackItem> restoredBackStack = null;
    private BackStackItem currentView = null;
    private BackStackItem savedView = null;
    /**
     * Wall-clock milliseconds at which the state was saved, used by restoreView to let saved state
     * expire.
     */
    private long viewSaveTime = 0l;
    private FirebaseAnalytics analytics;
    private DisplayMode displayMode;
    private InterstitialAd interstitialAd;

    /**
     * Number of page opens counted toward the next views-based interstitial request.
     */
    private int viewCount = 0;
    /**
     * Starts at construction time, so the first time-based request waits a full interval unless
     * the remote config flag firstInterstitialRequest is set.
     */
    private Date lastInterstitialTime = new Date();

    public ApplicationRouter(DisplayMode displayMode, Bundle savedInstanceState) {
        this.displayMode = displayMode;
        // A null bundle means a fresh start, so nothing is held for restoreView.
        if (savedInstanceState != null) {
            this.savedView = savedInstanceState.getParcelable("currentView");
            this.restoredBackStack = savedInstanceState.getParcelableArrayList("backStack");
            this.viewSaveTime = savedInstanceState.getLong("viewSaveTime");
        }
    }

    public void saveInstanceState(Bundle outState) {
        // State is written only while a page is showing; otherwise the bundle gets none of these
        // keys and the next restoreView finds no saved view.
        if (currentView != null) {
            outState.putParcelable("currentView", currentView);
            outState.putParcelableArrayList("backStack", backStack);
            // The save time is recorded here, so the restore window counts from the save and not
            // from when the page was opened.
            outState.putLong("viewSaveTime", System.currentTimeMillis());
        }
    }

    @Nullable
    public BackStackItem getCurrentView() {
        return this.currentView;
    }

    public boolean restoreView() {
        boolean restored = false;
        long curTime = System.currentTimeMillis();
        // saved views are only restored within one hour of saving
        if (savedView != null && curTime < (viewSaveTime + 3600000L)) {
            restored = true;
            // The live back stack is replaced only when one was saved; otherwise the current stack
            // is kept.
            if (restoredBackStack != null) {
                this.backStack.clear();
                this.backStack.addAll(restoredBackStack);
            }
            currentView = savedView;
            // Clearing the saved view makes restoration one-shot, so a second call returns false.
            savedView = null;
        }
        return restored;
    }

    /**
     * Open the page named by the deep link extras of the activity's intent.
     * @param activity activity that is requesting the display
     */

    public void showDeepLinkPage(AppCompatActivity activity) {
        if (activity == null)
            return;
        // The "tab" extra is compared with TabType names, and dataURL and dataID feed the chosen
        // page.
        Intent i = activity.getIntent();
        String tab = i.getStringExtra("tab");
        String dataID = i.getStringExtra("dataID");
        String dataURL = i.getStringExtra("dataURL");
        Bundle bundle = new Bundle();
        // Without a "tab" extra nothing is shown; an unknown name, or a type with no branch of its
        // own such as STD_TILES or STD_MEDIA, reaches the home page below.
        if (tab != null) {
            if (tab.equals(TabController.TabType.STD_FORECAST.toString())) {
                showPage(BSForecastFragment.class, "Forecast", null, activity);
            } else if (tab.equals(TabController.TabType.STD_MAP.toString())) {
                showPage(MapViewFragment.class, "Map", null, activity);
            } else if (tab.equals(TabController.TabType.STD_WEB.toString())) {
                // STD_WEB and STD_EXTWEB both open the internal web viewer with dataURL.
                bundle.putString("url", dataURL);
                showWebPage(bundle, null, activity);
            } else if (tab.equals(TabController.TabType.STD_EXTWEB.toString())) {
                bundle.putString("url", dataURL);
                showWebPage(bundle, null, activity);
            } else if (tab.equals(TabController.TabType.STD_TWITTER.toString())) {
                bundle.putString("url", dataURL);
                showTwitterPage(bundle, null, activity);
            } else if (tab.equals(TabController.TabType.STD_RSS.toString())) {
                // STD_RSS and STD_RSS_ARTICLE both go to the article page, which does nothing if
                // dataID is not in the feed config map.
                showRSSArticlePage(dataURL, dataID, activity);
            } else if (tab.equals(TabController.TabType.STD_RSS_ARTICLE.toString())) {
                showRSSArticlePage(dataURL, dataID, activity);
            } else if (tab.equals(TabController.TabType.STD_UGC.toString())) {
                // UGC links open nothing
            } else if (tab.equals(TabController.TabType.STD_ALERTS.toString())) {
                showPage(BSAlertsInboxFragment.class, "Alerts", null, activity);
            } else {
                showPage(TiledHomeFragment.class, "Home", null, activity);
            }
        }
    }

    /**
     * Remove the current page from the view and show the page under it.
     * @return true if a page was removed
     */
    public boolean popPage(AppCompatActivity activity) {
        boolean popped = false;
        // Popping needs at least two entries, the page on top and the one below it.
        int count = backStack.size();
        if (count > 1) {
            popped = true;
            // For a stack [Home, Map, Web], Web is removed and Map is reopened, leaving [Home,
            // Map].
            BackStackItem previous = backStack.get(count - 2);
            backStack.remove(count - 1);
            // Passing addToStack as false stops the reopened page from being moved or added on the
            // stack again.
            openPage(previous.className, previous.tag, previous.title, previous.args, false, activity);
        }
        return popped;
    }

    public void showPage(int pageId, NavTab navTab,  AppCompatActivity activity) {
        if (activity == null)
            return;
        Bundle pageBundle = new Bundle();
        pageBundle.putInt("page_id", pageId);

        // RSS article page models also carry their feed id and item 1.
        if (navTab instanceof RSSArticlePageModel){
            pageBundle.putLong("feed", ((RSSArticlePageModel)navTab).feed._id);
            pageBundle.putLong("item", 1);
        }
        // The nav tab's own entries, such as ad units, are written last and can overwrite keys set
        // above.
        navTab.getBundle(pageBundle);

        // A fragment class from the display mode is shown in place; without one, the tab's intent
        // factory starts a separate activity, and if neither exists nothing happens.
        Class pageClass = displayMode.getDisplayClass(navTab.getType(), activity.getApplicationContext());
        if (pageClass != null) {
            showPage(pageClass, navTab.getTitle(), pageBundle, activity);
        } else {
            TabIntentFactory factory = displayMode.getIntentFactory(navTab.getType());
            if (factory != null) {
                Intent intent = factory.getIntent(pageBundle, activity.getApplicationContext());
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Show a 'web' page in the internal webpage viewer.
     * @param args Bundle of arguments for fragment.  Accepted arguments are:
     *             url: url to show
     */
    public void showWebPage(Bundle args, String tabName, AppCompatActivity activity) {
        showPage(TabletWebView.class, tabName, args, activity);
    }

    /**
     * Show a 'twitter' page where the internal twitter page will be used.
     * @param args Bundle of arguments for fragment.
     */
    public void showTwitterPage(Bundle args, String tabName, AppCompatActivity activity) {
        showPage(TabletTwitterView.class, tabName, args, activity);
    }

    /**
     * Show the RSS Article page for the given article
     * @param dataURL RSS article url
     * @param dataID RSS feed data ID
     * @param activity current activity that is requesting the page to display
     */
    public void showRSSArticlePage(String dataURL, String dataID, AppCompatActivity activity) {
        // The deep-link dataID is looked up in the app config's feed map; an unknown id returns
        // without navigating.
        FeedConfigModel feed = SybeMexApplication.getInstance().config.feedConfigMap.get(dataID);
        if (feed == null)
            return;
        Bundle args = new Bundle();
        args.putLong("feed", feed._id);
        args.putString("dataURL", dataURL);
        // An item of -1 is passed together with the article URL.
        args.putLong("item", -1);
        Bundle fragmentArgs = new Bundle();
        fragmentArgs.putBundle("fragmentArgs", args);
        showPage(TabletArticlesViewPager.class, "", args, activity);
    }

    public void showCategoriesPage(Bundle args, String tabName, AppCompatActivity activity) {
        showPage(TabletCategories.class, tabName, args, activity);
    }

    public void showArticlePage(Bundle args, String tabName, AppCompatActivity activity) {
        showPage(TabletArticlesViewPager.class, tabName, args, activity);
    }

    public boolean showPage(Class<? extends Fragment> pageClass, String menuItemString, Bundle args, AppCompatActivity activity) {
        // The full class name is used to instantiate the fragment and the simple name becomes its
        // fragment tag; the page is pushed onto the back stack.
        return openPage(pageClass.getName(), pageClass.getSimpleName(), menuItemString, args, true, activity);

    }

    /**
     * Open the page with the given page info.
     * @param className name of class to use for displaying the page content
     * @param tag string tag to use for identifying the fragment in the fragment manager
     * @param title to to use for the page
     * @param args arguments bundle
     * @param addToStack true if the page should be added to the backstack
     * @return if page was shown
     */
    private boolean openPage(String className, String tag, String title, Bundle args, boolean addToStack, AppCompatActivity activity) {
        if (activity == null)
            return false;
        // Whether two pages count as the same is decided by BackStackItem equality.
        BackStackItem item = new BackStackItem(className, tag, title, args);

        if (addToStack) {
            // Asking again for the page already showing returns true without touching the
            // fragments, the title or the ads.
            if (item.equals(currentView)) {
                return true;
            }
            // Removing before adding moves an equal earlier entry to the top rather than keeping
            // both.
            backStack.remove(item);
            backStack.add(item);
        }
        // The current view is updated on pops as well as on pushes.
        currentView = item;

        // On non-tablet devices the orientation is locked, except for pages whose class name
        // contains "Web".
        if (!activity.getResources().getBoolean(R.bool.tablet_mode)) {
            if (className.contains("Web")) {
                //Unlock the screen orientation if displaying web page
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
            }
        }
        FragmentManager fragMgr = activity.getSupportFragmentManager();
        // An existing fragment with the same tag is reused when it is still added.
        Fragment displayFragment = fragMgr.findFragmentByTag(tag);
        // Web page views are logged as the title with spaces turned into underscores plus
        // "_Clicked", so "Local Radar" gives "Local_Radar_Clicked", with the url as a parameter
        // when present.
        if (className.contains("WebPageView")){
            analytics = FirebaseAnalytics.getInstance(activity.getApplicationContext());
            Bundle params = new Bundle();
            String url = args.getString("url");

            if (args.getString("url") != null) { params.putString("url", args.getString("url")); }
            if (title != null) { analytics.logEvent(title.replace(" ","_")+"_Clicked", params);
            } else { analytics.logEvent("Web_Page_Clicked", params); }
        }

        // A transaction runs for article and categories pages every time, and for other pages only
        // when no fragment has this tag or the one found is not added; otherwise the showing
        // fragment stays.
        if (className.contains("RSSArticleView") || className.contains(TabletCategories.class.getSimpleName()) || displayFragment == null || !displayFragment.isAdded()) {
            FragmentTransaction fragTrans = fragMgr.beginTransaction();
            // A fresh instance is built for article or categories pages or when no fragment
            // exists; a found fragment that is not added is put back as it is.
            if (className.contains("RSSArticleView") || className.contains(TabletCategories.class.getSimpleName()) || displayFragment == null) {
                analytics = FirebaseAnalytics.getInstance(activity.getApplicationContext());
                if (title != null) analytics.logEvent(title.replace(" ", "_") + "_Clicked", null);
                else analytics.logEvent("RSS_Item_Clicked", null);

                try {
                    displayFragment = Fragment.instantiate(activity.getApplicationContext(), className);
                    // An empty arguments bundle is set so the putAll below has a bundle to write
                    // into.
                    displayFragment.setArguments(new Bundle());
                } catch (Fragment.InstantiationException e) {
                    // On an instantiation failure the error is logged and false is returned.
                    Logger.eLog("BaronWx:AppRouter", e.getMessage(), e, activity);
                    return false;
                }
            }

            fragTrans.replace(R.id.view_frame, displayFragment, tag);
            // commitAllowingStateLoss lets the swap run even after the activity has saved its
            // state, where commit would throw.
            fragTrans.commitAllowingStateLoss();
        }

        activity.invalidateOptionsMenu();
        if (args != null) {
            // The args are merged into the fragment's arguments, so keys from an earlier open that
            // the new args lack stay in place.
            displayFragment.getArguments().putAll(args);
            //Call the refresh function on the Fragment if it implements PageRefresh so that refresh is called every time fragment is loaded
            if (displayFragment instanceof Util.PageRefresh) {
                ((Util.PageRefresh) displayFragment).refresh();
            }
        }
        // A null title falls back to the app name, and the shown text is prefixed with two spaces.
        if (title == null) title = activity.getString(R.string.app_name);
        activity.getSupportActionBar().setCustomView(R.layout.action_bar_title_layout);
        TextView titleTextView = (TextView) activity.findViewById(R.id.action_bar_title);
        if (titleTextView != null) {
            titleTextView.setText("  " + title);
        }

        // Interstitial handling runs on each page open that gets this far, and only when the
        // config has an interstitial model.
        InterstitialConfigModel interstitialConfigModel = SybeMexApplication.getInstance().config.getFirstInterstitialConfigModel();
        if (interstitialConfigModel != null) {
            String interstitialKey = interstitialConfigModel.key;
            Float volumeRC = RCValues.getInstance().getInterstitialAdVolume();
            // The ad volume comes from remote config; a failure to set it is logged, not thrown.
            MobileAds.initialize(activity.getApplicationContext());

            try {
                MobileAds.setAppVolume(volumeRC);
            } catch (Exception e) {
                Logger.eLog("MobileAds", "Exception setting volume" + e, activity);
            }

            // The ad object is built once per router and only for a non-empty key; its listener
            // shows the ad as soon as a load finishes.
            if (interstitialAd == null && !interstitialKey.isEmpty()) {

                interstitialAd = new InterstitialAd(activity.getApplicationContext());
                interstitialAd.setAdUnitId(interstitialKey);
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        if (interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        } else {
                            Log.d("TAG", "The interstitial wasn't loaded yet.");
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                    }

                    @Override
                    public void onAdOpened() {
                    }

                    @Override
                    public void onAdLeftApplication() {
                    }

                    @Override
                    public void onAdClosed() {
                    }
                });
            }

            // For a time-based model with frequencyValue 300, an open 299 seconds after the last
            // request loads nothing, while one at 300 seconds loads an ad and restarts the timer.
            if (interstitialAd != null && interstitialConfigModel.isTimeBased()) {
                Date curDateTime = new Date();
                long difference = curDateTime.getTime() - lastInterstitialTime.getTime(); // This will give difference in milliseconds
                long seconds = TimeUnit.MILLISECONDS.toSeconds(difference); // This will convert milliseconds to seconds.
                if (seconds >= interstitialConfigModel.frequencyValue || RCValues.getInstance().firstInterstitialRequest) {
                    AdRequest adRequest = new AdRequest.Builder().build(); // Request for Interstitial Ad
                    interstitialAd.loadAd(adRequest); // Load Interstitial Ad
                    lastInterstitialTime = curDateTime;
                    RCValues.getInstance().firstInterstitialRequest = false;
                }
            } else if (interstitialAd != null && interstitialConfigModel.isViewsBased()) {
                // With frequencyValue 3 and viewCount starting at 0, the first three opens count
                // up to 3 and the fourth loads an ad and resets the count to 1, so later ads come
                // on every third open.
                if (viewCount >= interstitialConfigModel.frequencyValue) {
                    AdRequest adRequest = new AdRequest.Builder().build(); // Request for Interstitial Ad
                    interstitialAd.loadAd(adRequest); // Load Interstitial Ad
                    viewCount = 1;
                } else {
                    viewCount++;
                }
            }
        }
        // True is returned once the page is shown, whether the fragment was replaced or reused.
        return true;
    }

}
