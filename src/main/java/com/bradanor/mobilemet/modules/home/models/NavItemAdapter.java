/*
 * An array adapter that shows each NavTab's menu title in a nav_row layout. It also serves as the
 * navigation listener and the tab-request handler. A position selection, a tab-type request or a
 * popup message id is passed on to the delegate, and the adapter records the index of the page
 * last shown in currentIndex. If no delegate is set, only currentIndex changes.
 */
package com.bradanor.mobilemet.modules.home.models;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bradanor.mobilemet.modules.application.controllers.TabController;
import com.bradanor.mobilemet.modules.home.interfaces.NavTab;
import com.bradanor.mobilemet.modules.home.interfaces.NavigationListener;
import com.baynews9.baynews9plus.R;

public class NavItemAdapter<U extends NavTab> extends ArrayAdapter<U> implements TabController.OnTabRequestHandler,
        NavigationListener {
    /**
     * Set by the caller after construction. Every use is null-checked, so the adapter works
     * without one.
     */
    public NavItemAdapterDelegate delegate;
    /**
     * Starts at 0 until a page is selected or requested.
     */
    private int currentIndex;

    public NavItemAdapter(Context context, U[] pages) {
        // The layout resource is 0 because getView inflates its own row layout and never uses
        // ArrayAdapter's default.
        super(context, 0, pages);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowHolder holder;
        // A new row view caches its title TextView in its tag. A recycled row reads the cached
        // view back and skips findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.nav_row, null);
            holder = new RowHolder();
            holder.title = (TextView) convertView.findViewById(R.id.row_title);
            convertView.setTag(holder);
        } else
            holder = (RowHolder) convertView.getTag();

        U tab = getItem(position);

        holder.title.setText(tab.getMenuTitle());

        return convertView;
    }

    @Override
    public void onPageSelected(int index) {
        // index must be within 0 to getCount() - 1, because getItem fails outside that range. The
        // menu is hidden only after the page is shown.
        if (delegate != null) {
            delegate.showPage(index, getItem(index));
            delegate.hideMenu();
        }
        currentIndex = index;
    }

    @Override
    public void onTabRequested(TabController.TabType type) {
        int count = this.getCount();
        // Linear search where the first tab with a matching type wins. For example, with STD_WEB
        // pages at positions 1 and 4, a STD_WEB request shows position 1. If nothing matches,
        // nothing is shown and currentIndex keeps its old value. Unlike onPageSelected, this path
        // does not hide the menu.
        for (int index = 0; index < count; index++) {
            U t = this.getItem(index);
            if (t.getType() == type) {
                if (delegate != null) {
                    delegate.showPage(index, t);
                }
                currentIndex = index;
                break;
            }
        }
    }

    @Override
    public void onPopupMessageRequested(int msg) {
        // msg is a string resource id. Only uploadFailed and alertDataFailed open a dialog, and
        // every other id is ignored.
        switch (msg) {
            case R.string.uploadFailed:
                if (delegate != null)
                    delegate.showUploadFailedDialog();
                break;
            case R.string.alertDataFailed:
                if (delegate != null)
                    delegate.showAlertDataFailedDialog();
                break;
            default:
                break;
        }
    }


    private final class RowHolder {
        public TextView title;
    }


    public interface NavItemAdapterDelegate {
        void showPage(int index, NavTab tab);

        void showUploadFailedDialog();

        void showAlertDataFailedDialog();

        void hideMenu();
    }
}
