/*
 * Tablet version of the display mode. It sets up the action bar and turns off DialogWrapper's
 * full-screen preference, maps tab types to tablet fragments or intent factories, and shows web
 * pages in a dialog from DialogFactory. It adds the about actions to the options menu instead of
 * showing a dialog. Three static helpers share one Intent extra key: provideEmailSupportIntent
 * stores a support address under it, isValidEmailSupportIntent checks for it, and getSupportEmail
 * reads it back. As on phone, looking up a feed-based tab calls FeedService.refresh.
 */
package com.bradanor.mobilemet.modules.home.models;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.bradanor.mobilemet.activities.WebViewActivity;
import com.bradanor.mobilemet.dialogs.DialogWrapper;
import com.bradanor.mobilemet.dialogs.SubmitContentPopup;
import com.bradanor.mobilemet.fragments.ForecastViewFragment;
import com.bradanor.mobilemet.fragments.MapViewFragment_Tablet;
import com.bradanor.mobilemet.models.MenuItemAction;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.modules.application.controllers.TabController;
import com.bradanor.mobilemet.modules.config.models.pages.PageModel;
import com.bradanor.mobilemet.modules.home.fragments.TiledHomeFragment;
import com.bradanor.mobilemet.modules.home.interfaces.DisplayMode;
import com.bradanor.mobilemet.modules.home.interfaces.TabIntentFactory;
import com.bradanor.mobilemet.modules.home.utils.DialogFactory;
import com.bradanor.mobilemet.services.FeedService;
import com.bradanor.mobilemet.views.RSSArticleView;
import com.bradanor.mobilemet.views.rss.TabletCategories;
import com.bradanor.mobilemet.views.twitter.TabletTwitterView;
import com.bradanor.mobilemet.views.web.WebPageView;
import com.sybemex.forecastsdk.ui.forecast.BSForecastFragment;
import com.baynews9.baynews9plus.R;

import java.util.List;

public class TabletDisplayMode implements DisplayMode {
    @Override
    public void init(AppCompatActivity appCompatActivity) {
        // A static setting on DialogWrapper, made each time this mode is initialized, before the
        // action bar is set up.
        DialogWrapper.setFullScreenPreferred(false);

        // As on phone, the activity must have a support action bar or the calls below throw.
        final ActionBar actionBar = appCompatActivity.getSupportActionBar();

        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        actionBar.setLogo(R.drawable.logo);
        actionBar.setIcon(R.drawable.logo);
        actionBar.setDisplayUseLogoEnabled(true);
    }

    @Override
    public NavItemAdapter<?> initNavItemAdapter(AppCompatActivity activity) {
        final SybeMexApplication app = (SybeMexApplication) activity.getApplication();
        // Pages keep their configured order, so adapter positions match the configuration list.
        return new TabletPageAdapter(activity,
                app.config.pages.toArray(new PageModel[0]));
    }

    @Override
    public Class<? extends Fragment> getDisplayClass(TabController.TabType type, Context context) {
        Class<? extends Fragment> displayFragment;
        // Unlisted types return null. That includes STD_MEDIA, which has a fragment in the phone
        // mode, and STD_UGC and STD_EXTWEB, which are covered by getIntentFactory.
        switch (type) {
            default:
                displayFragment = null;
                break;
            case STD_RSS_ARTICLE:
                // The refresh starts at lookup time, before any fragment instance exists.
                FeedService.refresh(context);
                displayFragment = RSSArticleView.class;
                break;
            case STD_RSS:
                FeedService.refresh(context);
                displayFragment = TabletCategories.class;
                break;
            case STD_ALERTS:
                displayFragment = BSForecastFragment.class;
                break;
            case STD_FORECAST:
                displayFragment = ForecastViewFragment.class;
                break;
            case STD_MAP:
                displayFragment = MapViewFragment_Tablet.class;
                break;
            case STD_TWITTER:
                displayFragment = TabletTwitterView.class;
                break;
            case STD_WEB:
                displayFragment = WebPageView.class;
                break;
            case STD_TILES:
                FeedService.refresh(context);
                displayFragment = TiledHomeFragment.class;
                break;
        }
        return displayFragment;
    }

    @Override
    public TabIntentFactory getIntentFactory(TabController.TabType type) {
        TabIntentFactory factory;
        // STD_EXTWEB opens the external browser and STD_UGC opens the submission popup. Every
        // other type returns null.
        switch (type) {
            default:
                factory = null;
                break;
            case STD_EXTWEB:
                factory = new ExternalBrowserIntentFactory();
                break;
            case STD_UGC:
                factory = new PopupIntentFactory<>(SubmitContentPopup.class);
                break;
        }
        return factory;
    }

    public static boolean isValidEmailSupportIntent(Intent intent) {
        // An intent counts as a support email intent only when it is non-null and has the address
        // extra.
        return intent != null && intent.getStringExtra("mail_support_address_extra") != null;
    }

    public static Intent provideEmailSupportIntent(String to) {
        // The intent has no action or target component. It only carries the address under the
        // shared key.
        final Intent intent = new Intent();
        intent.putExtra("mail_support_address_extra", to);
        return intent;
    }

    public static String getSupportEmail(Intent intent) {
        // The intent must be non-null. Returns null when the extra is absent.
        return intent.getStringExtra("mail_support_address_extra");
    }

    @Override
    public void showWebPage(AppCompatActivity activity, String title, String url) {
        // On tablet, a web page opens in a dialog instead of a separate activity.
        DialogFactory.showWebViewDialog(title, url, activity);
    }

    /**
     * Shows nothing. On tablet the about actions are added to the options menu by
     * inflateAdditionalItems.
     */
    @Override
    public void showAboutDialog(AppCompatActivity activity, List<MenuItemAction> actions) {

    }

    @Override
    public int getMenuID() {
        return R.menu.options;
    }

    @Override
    public void inflateAdditionalItems(AppCompatActivity activity, Menu menu, List<MenuItemAction> actions) {
        // A null menu adds nothing. `actions` must be non-null when the menu is present.
        if (menu != null) {

            // Only add menu items if they don't already exist. (in this case, about item.)
            if (menu.findItem(R.id.about) == null) {
                // New items are placed after the existing ones with order size + i. For example, a
                // menu with 3 items and 2 actions gives the new items orders 3 and 4. All of them
                // use group 0 and item id 0, so they differ only by title and intent.
                int size = menu.size();
                for (int i = 0; i < actions.size(); i++) {
                    final MenuItemAction mia = actions.get(i);
                    final MenuItem item = menu.add(0, 0, size + i, mia.getCaption());
                    // Data type 1 attaches a support-email intent carrying the address. Data type
                    // 0 attaches a WebViewActivity intent for the caption and URL. Any other type
                    // leaves the item without an intent.
                    switch (mia.getDataType()) {
                        case 1:
                            // email
                            item.setIntent(provideEmailSupportIntent(mia.getData()));
                            break;
                        case 0:
                            final Intent webIntent = WebViewActivity.provideIntent(activity.getApplicationContext(), mia.getCaption(), mia.getData());
                            item.setIntent(webIntent);
                    }
                }
            }
        }
    }

    /**
     * This subclass only fixes the item type to PageModel and adds no behaviour.
     */
    private final class TabletPageAdapter extends NavItemAdapter<PageModel> {

        public TabletPageAdapter(Context context, PageModel[] pages) {
            super(context, pages);
        }
    }
}
