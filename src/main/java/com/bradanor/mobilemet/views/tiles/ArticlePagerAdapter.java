/*
 * Pages through the rows of an article cursor, making one TabletArticlesWebView fragment per row.
 * getCount follows the cursor, and setCursor swaps it in and tells the pager to rebuild. getItem
 * reads columns by fixed index, so the cursor must list them in the order title, author, content,
 * date, icon and url after the id. linkMode picks whether the fragment gets the row's url or its
 * content.
 */
package com.bradanor.mobilemet.views.tiles;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.bradanor.mobilemet.views.web.TabletArticlesWebView;

final class ArticlePagerAdapter extends FragmentStatePagerAdapter {
    private final Context context;
    private final ViewPager viewPager;
    private int pageId;
    private Cursor cursor;
    private boolean linkMode;

    public ArticlePagerAdapter(Fragment fragment, int pageId, ViewPager viewPager, boolean linkMode) {
        super(fragment.getChildFragmentManager());
        context = fragment.getActivity();
        this.pageId = pageId;
        this.viewPager = viewPager;
        this.viewPager.setAdapter(this);
        cursor = null;
        this.linkMode = linkMode;
    }

    public void setCursor(Cursor c) {
        // Passing the cursor already held does nothing, which avoids a needless page rebuild.
        if (cursor == c) {
            return;
        }

        cursor = c;
        notifyDataSetChanged();
    }

    public Cursor getCursor() {
        return cursor;
    }

    @Override
    public int getCount() {
        return (cursor == null) ? 0 : cursor.getCount();
    }

    @Override
    public Fragment getItem(int i) {
        // Moves the shared cursor to row i before reading, so the row read is always the page's
        // own.
        cursor.moveToPosition(i);
        Bundle args = new Bundle();

        args.putInt("page_id", pageId);
        args.putString("title", cursor.getString(1));
        args.putString("author", cursor.getString(2));
        args.putString("date", cursor.getString(4));
        args.putString("img", cursor.getString(5));

        if (linkMode) {
            args.putString("url", cursor.getString(6));
        } else {
            cursor.getString(3);
            args.putString("content", cursor.getString(3));
        }

        return Fragment.instantiate(context, TabletArticlesWebView.class.getName(), args);
    }
}
