/*
 * Phone version of the display mode. It shows the logo in the action bar, builds a navigation
 * adapter over the configured pages, and maps tab types either to a fragment class or to an intent
 * factory. It opens web pages in WebViewActivity and lists the about actions in a dialog. For
 * feed-based tabs, getDisplayClass also calls FeedService.refresh, so every lookup of those types
 * requests a refresh.
 */
package com.bradanor.mobilemet.modules.home.models;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;

import com.bradanor.mobilemet.Util;
import com.bradanor.mobilemet.activities.WebViewActivity;
import com.bradanor.mobilemet.dialogs.SubmitContentPopup;
import com.bradanor.mobilemet.fragments.ForecastViewFragment;
import com.bradanor.mobilemet.fragments.MapViewFragment;
import com.bradanor.mobilemet.fragments.MediaView;
import com.bradanor.mobilemet.models.MenuItemAction;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.modules.application.controllers.TabController;
import com.bradanor.mobilemet.modules.config.models.pages.PageModel;
import com.bradanor.mobilemet.modules.home.fragments.TiledHomeFragment;
import com.bradanor.mobilemet.modules.home.interfaces.DisplayMode;
import com.bradanor.mobilemet.modules.home.interfaces.TabIntentFactory;
import com.bradanor.mobilemet.services.FeedService;
import com.bradanor.mobilemet.views.rss.TabletCategories;
import com.bradanor.mobilemet.views.tiles.TabletArticlesViewPager;
import com.bradanor.mobilemet.views.twitter.TabletTwitterView;
import com.bradanor.mobilemet.views.web.WebPageView;
import com.sybemex.forecastsdk.ui.baronalerts.BSAlertsInboxFragment;
import com.baynews9.baynews9plus.R;

import java.util.List;

public class PhoneDisplayMode implements DisplayMode {

    @Override
    public void init(AppCompatActivity appCompatActivity) {
        // The activity must have a support action bar. Otherwise getSupportActionBar returns null
        // and the calls below throw.
        ActionBar actionbar = appCompatActivity.getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setLogo(R.drawable.logo);
        actionbar.setDisplayUseLogoEnabled(true);
    }

    @Override
    public NavItemAdapter<?> initNavItemAdapter(AppCompatActivity activity) {
        SybeMexApplication app = (SybeMexApplication) activity.getApplication();
        // The configured pages are copied into an array in list order, so adapter positions follow
        // the configuration's page order. app.config must already be loaded.
        return new PhonePageAdapter(activity, app.config.pages.toArray(new PageModel[0]));
    }

    @Override
    public Class<? extends Fragment> getDisplayClass(TabController.TabType type, Context context) {
        Class<? extends Fragment> displayFragment;
        // Case order does not matter for matching. Any type not listed here, such as STD_UGC or
        // STD_EXTWEB, returns null and is covered by getIntentFactory.
        switch (type) {
            default:
                displayFragment = null;
                break;
            case STD_FORECAST:
                displayFragment = ForecastViewFragment.class;
                break;
            case STD_MAP:
                displayFragment = MapViewFragment.class;
                break;
            case STD_MEDIA:
                displayFragment = MediaView.class;
                break;
            case STD_TWITTER:
                displayFragment = TabletTwitterView.class;
                break;
            case STD_ALERTS:
                displayFragment = BSAlertsInboxFragment.class;
                break;
            case STD_WEB:
                displayFragment = WebPageView.class;
                break;
            case STD_TILES:
                // The refresh starts when the class is looked up, before any fragment instance
                // exists.
                FeedService.refresh(context);
                displayFragment = TiledHomeFragment.class;
                break;
            case STD_RSS:
                FeedService.refresh(context);
                displayFragment = TabletCategories.class;
                break;
            case STD_RSS_ARTICLE:
                FeedService.refresh(context);
                displayFragment = TabletArticlesViewPager.class;
                break;
        }
        return displayFragment;
    }

    @Override
    public TabIntentFactory getIntentFactory(TabController.TabType type) {
        TabIntentFactory factory;
        // STD_UGC opens the content submission popup and STD_EXTWEB goes to the external browser.
        // Every other type returns null.
        switch (type) {
            default:
                factory = null;
                break;
            case STD_UGC:
                factory = new PopupIntentFactory<>(SubmitContentPopup.class);
                break;
            case STD_EXTWEB:
                factory = new ExternalBrowserIntentFactory();
                break;
        }
        return factory;
    }

    @Override
    public void showWebPage(AppCompatActivity activity, String title, String url) {
        // The intent is built with the application context, but it is started from the activity.
        final Intent webIntent = WebViewActivity.provideIntent(activity.getApplicationContext(), title, url);
        activity.startActivity(webIntent);
    }

    @Override
    public void showAboutDialog(final AppCompatActivity activity, final List<MenuItemAction> actions) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(R.string.about);

        // Captions are copied in list order, so the dialog's `which` index points to the same
        // entry in `actions`.
        final String[] actionList = new String[actions.size()];

        for (int i = 0; i < actions.size(); i++) {
            actionList[i] = actions.get(i).getCaption();
        }

        builder.setItems(actionList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // `which` is checked against the size of `actions` before the entry is read.
                if (which < actions.size()) {
                    final MenuItemAction mia = actions.get(which);

                    // Data type 1 sends a support email to the action's data. Data type 0 opens
                    // the data as a web page titled with the caption. Any other value does
                    // nothing.
                    switch (mia.getDataType()) {
                        case 1:
                            // email
                            Util.emailSupport(activity, true, mia.getData());
                            break;
                        case 0:
                            showWebPage(activity, mia.getCaption(), mia.getData());
                    }
                }
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public int getMenuID() {
        return R.menu.options;
    }

    /**
     * Adds nothing to the menu.
     */
    @Override
    public void inflateAdditionalItems(AppCompatActivity activity, Menu menu, List<MenuItemAction> actions) {

    }

    /**
     * This subclass only fixes the item type to PageModel and adds no behaviour.
     */
    private final class PhonePageAdapter extends NavItemAdapter<PageModel> {

        public PhonePageAdapter(Context context, PageModel[] pages) {
            super(context, pages);
        }
    }
}
