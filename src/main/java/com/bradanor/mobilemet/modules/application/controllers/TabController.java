package com.bradanor.mobilemet.modules.application.controllers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A simple controller class to communicate requests for tab changes.
 * The fragments within the activity can register as the handler for new
 * requests using the OnTabRequestHandler.
 */
public class TabController {

    /**
     * An enum representing the tabs managed by the TabController
     */
    public enum TabType {
        STD_MAP,
        STD_ALERTS,
        STD_WEB,
        STD_EXTWEB,
        STD_TILES,
        STD_RSS,
        STD_MEDIA,
        STD_UGC,
        STD_RSS_ARTICLE,
        STD_TWITTER,
        STD_FORECAST,
    }

    /**
     * An handler class for objects who want to handle changing the tab.
     */
    public interface OnTabRequestHandler {
        void onTabRequested(TabType tabType);
        void onPopupMessageRequested(int messageId);
    }

    private TabType requestedTab = null;
    private OnTabRequestHandler tabRequestHandler = null;
    /**
     * Starts paused, so tab requests made before the host is ready are held rather than delivered.
     */
    private boolean paused = true;
    private int tabHostCookie = 0;
    /**
     * -1 means no popup is pending. Only one message is held, and a later request replaces an
     * earlier one.
     */
    private int pendingPopupMessage = -1;
    private String activeTab;

    private int tabIndex;

    /**
     * Set the handler to use when a switch to a different tab is desired.
     * @param handler handler to use for tab switch requests
     */
    public void setTabRequestHandler(OnTabRequestHandler handler) {
        tabRequestHandler = handler;
        // A new handler starts paused, so a held tab reaches it only after the next unpause().
        paused = true;
    }

    /**
     * Request that the given tab be displayed.  While paused, the request is
     * held until the controller is unpaused.
     * @param tabType requested tab.
     * @return If the request could be sent.
     */
    public boolean requestTab(TabType tabType) {
        boolean success = false;
        if(tabRequestHandler != null) {
            success = true;
            // While paused only the latest tab is kept. A second request overwrites the first.
            if(paused)
                requestedTab = tabType;
            else
                tabRequestHandler.onTabRequested(tabType);
        }
        return success;
    }

    /**
     * Check if a tab handler is defined
     * @return true if a tab handler is defined
     */
    public boolean isTabHostRunning() {
        return (tabRequestHandler != null);
    }

    /**
     * Pause tab requests
     */
    public void pause() {
        paused = true;
    }

    /**
     * Unpause tab requests and process any item in the queue
     */
    public void unpause() {
        paused = false;
        if(requestedTab != null) {
            // paused is already false here, so the held tab goes straight to the handler. It is
            // cleared afterwards even when no handler exists, so it is then dropped.
            requestTab(requestedTab);
            requestedTab = null;
        }
        if(pendingPopupMessage != -1) {
            requestPopupMessage(pendingPopupMessage);
            pendingPopupMessage = -1;
        }
    }

    /**
     * Clear any requested tab.
     */
    public void clearRequestedTab() {
        requestedTab = null;
    }

    /**
     * Pre-increments, so the first call returns 1, then 2, 3 and so on.
     */
    public int getTabHostCookie() {
        return ++tabHostCookie;
    }

    /**
     * A zero counter adopts the given cookie. After that, only the latest value passes: once
     * getTabHostCookie() has returned 2, only 2 passes.
     */
    public boolean checkTabHostCookie(int cookie) {
        boolean valid = false;
        if(tabHostCookie == 0) {
            valid = true;
            tabHostCookie = cookie;
        } else {
            valid = cookie == tabHostCookie;
        }
        return valid;
    }

    public boolean requestPopupMessage(int messageId) {
        boolean success = false;
        if(isTabHostRunning() && !paused && tabRequestHandler != null) {
            tabRequestHandler.onPopupMessageRequested(messageId);
            success = true;
        } else {
            // Held here whenever no unpaused handler is set, and sent by unpause().
            pendingPopupMessage = messageId;
        }
        return success;
    }

    public void save(Context context) {
        SharedPreferences.Editor prefs = context.getSharedPreferences("tabcontroller_settings", Context.MODE_PRIVATE).edit();
        prefs.putString("active-tab", activeTab);
        prefs.putInt("tabIndex", tabIndex);
        prefs.apply();
    }

    public void load(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("tabcontroller_settings",Context.MODE_PRIVATE);
        // When nothing is saved, activeTab falls back to the STD_FORECAST name and tabIndex to -1.
        activeTab = prefs.getString("active-tab", TabType.STD_FORECAST.toString());
        tabIndex = prefs.getInt("tabIndex", -1);
    }

}
