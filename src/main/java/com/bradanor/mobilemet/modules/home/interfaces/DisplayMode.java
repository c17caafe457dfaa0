package com.bradanor.mobilemet.modules.home.interfaces;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;

import com.bradanor.mobilemet.models.MenuItemAction;
import com.bradanor.mobilemet.modules.application.controllers.TabController;
import com.bradanor.mobilemet.modules.home.models.NavItemAdapter;

import java.util.List;

/**
 * Phone or tablet presentation strategy. The activity asks it which fragment or intent serves each
 * tab type, and how to show web pages, the about entries and the options menu. Both
 * implementations return null for the types they do not map.
 */
public interface DisplayMode {
    /**
     * Call this when activity is being created
     * controlling the actionbar
     * and Navigation Items here
     */
    void init(AppCompatActivity appCompatActivity);

    /**
     * Provide an adapter that displays {@link NavTab}s so that the user can interact with them
     */
    NavItemAdapter<?> initNavItemAdapter(AppCompatActivity activity);

    /**
     * Provide the correct class that should be displayed in the container based on the incoming {@link TabController.TabType}
     * So for STD_MAP a map would get returned.....
     */
    Class<? extends Fragment> getDisplayClass(TabController.TabType type, Context context);

    /**
     * provide intent factory for {@link TabController.TabType}
     */
    TabIntentFactory getIntentFactory(TabController.TabType type);

    /**
     * display web page
     *
     * @param activity activity that is displaying the page
     * @param title    title to show
     * @param url      url to send the user to
     */
    void showWebPage(AppCompatActivity activity, String title, String url);

    /**
     * Display about dialog.
     */
    void showAboutDialog(AppCompatActivity activity, List<MenuItemAction> items);

    /**
     * Return the resource identifier of the resource menu that should be inflated
     *
     * @return menu id
     */
    int getMenuID();

    /**
     * optional inflate add an items based on menuitemactions
     */
    void inflateAdditionalItems(AppCompatActivity activity, Menu menu, List<MenuItemAction> actions);
}
