/*
 * A list fragment that shows the navigation entries and reports the position of a tapped row.
 * setNavItemAdapter installs one object as both the list adapter and the click listener, so taps
 * are only reported after it has run.
 */
package com.bradanor.mobilemet.modules.home.fragments;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bradanor.mobilemet.modules.home.interfaces.NavigationListener;
import com.bradanor.mobilemet.modules.home.models.NavItemAdapter;
import com.baynews9.baynews9plus.R;

public class NavigationSidebar
        extends ListFragment {
    /**
     * Stays null until setNavItemAdapter runs, and any click before that is dropped by the null
     * check in onListItemClick.
     */
    private NavigationListener listener = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.nav_list, null);
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);

        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    public void setNavItemAdapter(NavItemAdapter<?> adapter) {
        this.setListAdapter(adapter);
        // The adapter can be stored here because NavItemAdapter implements NavigationListener, so
        // the tapped position goes back to the adapter that drew the row.
        listener = adapter;
    }
}
