/*
 * What the navigation menu needs from a page: its icon, both titles, its tab type, and a hook that
 * writes page-specific arguments into a shared bundle.
 */
package com.bradanor.mobilemet.modules.home.interfaces;

import android.os.Bundle;

import com.bradanor.mobilemet.modules.application.controllers.TabController;

/**
 * A page listed in the navigation menu.
 */
public interface NavTab {

    /**
     * Adds the page's own arguments to the page bundle.
     */
    void getBundle(Bundle bundle);

    String getIconName();

    String getTitle();

    String getMenuTitle();

    TabController.TabType getType();
}
