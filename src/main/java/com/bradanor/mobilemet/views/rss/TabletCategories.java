/*
 * Hosts the category pager as a child fragment and forwards state to it. onCreate adds a
 * TabletCategoriesViewPager under the tag "categories_view_pager" on first creation only, giving
 * it this fragment's arguments. onStart finds the pager again by that tag, merges the current
 * arguments into its bundle, selects its active page, and applies a page reset if refresh() asked
 * for one in the meantime.
 */
package com.bradanor.mobilemet.views.rss;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bradanor.mobilemet.Util;
import com.sybemex.forecastsdk.utils.Logger;
import com.baynews9.baynews9plus.R;

public class TabletCategories extends Fragment implements
        Util.OnBackPressedListener,
        Util.PageRefresh {
    /**
     * Set by refresh and consumed by the next onStart that finds the pager. It stays true until
     * such a start happens.
     */
    boolean pendingPageReset = false;

    public TabletCategories() {
    }

    @Override
    public void onStart() {
        Logger.dLog("TabletCategories", "onStart()", getContext());
        super.onStart();

        Fragment child = getChildFragmentManager().findFragmentByTag("categories_view_pager");
        if (child != null && child.getArguments() != null && child instanceof TabletCategoriesViewPager) {
            // putAll copies the host's possibly updated arguments, such as a new feed id, onto the
            // child's existing bundle, so the pager's getActivePage sees them. Nothing is
            // forwarded if the child has no argument bundle.
            child.getArguments().putAll(getArguments());
            TabletCategoriesViewPager pager = (TabletCategoriesViewPager) child;
            pager.setActivePage();
            // The reset runs after setActivePage, so this start still selects the remembered page.
            // Only later selections fall back to the feed argument.
            if (pendingPageReset) {
                pager.resetPageSelection();
                pendingPageReset = false;
            }
        }
    }


    @Override
    public void refresh() {
        pendingPageReset = true;
    } //force page reset

    @Override
    public void onResume() {
        super.onResume();
        Util.logPageView(getActivity().getApplicationContext(), this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.dLog("TabletCategories", "onCreate()", getContext());
        super.onCreate(savedInstanceState);

        // Add the category pager as a child fragment on first creation only
        if (savedInstanceState == null) {
            // After a restore, the fragment manager recreates the child itself, so adding it again
            // would produce a second pager.
            FragmentManager fm = getChildFragmentManager();
            Fragment f = new TabletCategoriesViewPager();
            f.setArguments(getArguments());
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(R.id.categoriesContainer, f, "categories_view_pager");
            transaction.commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.dLog("TabletCategories", "onCreateView()", getContext());
        return inflater.inflate(R.layout.tablet_categories, container, false);
    }

    @Override
    public boolean onBackPressed() {
        // Never consumes the back press, so the default handling always runs.
        return false;
    }
}
