/*
 * Callback that receives the index of the menu row the user picked.
 */
package com.bradanor.mobilemet.modules.home.interfaces;

/**
 * Told which row of the navigation menu was picked.
 */
public interface NavigationListener {

    void onPageSelected(int index);
}
