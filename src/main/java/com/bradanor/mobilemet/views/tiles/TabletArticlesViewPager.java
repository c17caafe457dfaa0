/*
 * Shows one feed's articles in a swipeable pager, loading them with a CursorLoader and handing the
 * cursor to ArticlePagerAdapter. onCreate takes the article to open as a URL or an item id,
 * onActivityCreated builds the adapter and starts the loader, and the first onLoadFinished finds
 * the matching row and jumps there. The id of the shown row is kept through view destruction and
 * saved state so the same article reopens. Menu items step a shared zoom level, move between pages
 * and share the current article's link.
 */
package com.bradanor.mobilemet.views.tiles;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.bradanor.mobilemet.Util;
import com.bradanor.mobilemet.models.FeedProvider;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.modules.config.models.FeedConfigModel;
import com.bradanor.mobilemet.views.web.TabletArticlesWebView;
import com.sybemex.forecastsdk.utils.Logger;
import com.baynews9.baynews9plus.R;
import com.google.firebase.analytics.FirebaseAnalytics;

public class TabletArticlesViewPager extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private ViewPager viewPager = null;
    private String dataUrl = null;
    protected ArticlePagerAdapter adapter = null;
    private long initialId;
    private long currentId;
    private boolean loaded = false;
    private FirebaseAnalytics analytics;


    /**
     * Column order matters: the adapter and this class read by index, with 0 the id, 1 the title
     * and 6 the url.
     */
    private static final String[] PROJECTION = {
            "_id",
            "title",
            "author",
            "content",
            "date",
            "icon",
            "url"
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        dataUrl = getArguments().getString("dataURL");
        initialId = getArguments().getLong("item");
        // On restore, the id saved under "current" replaces the initial one; when that key exists
        // dataUrl is cleared so the first load seeks by id instead of by URL.
        if (savedInstanceState != null) {
            currentId = savedInstanceState.getLong("current");
            if (savedInstanceState.containsKey("current")) {
                dataUrl = null;
            }
        } else {
            currentId = initialId;
        }

    }

    @Override
    public void onResume() {
        Logger.dLog("TabletArticlesViewPager", "onResume()", getContext());
        super.onResume();
        Util.logPageView(getActivity().getApplicationContext(), this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Logger.dLog("TabletArticlesViewPager", "onCreateOptionsMenu()", getContext());
        super.onCreateOptionsMenu(menu, inflater);

        menu.clear();
        inflater.inflate(R.menu.tablet_articles_view_options, menu);
    }

    /**
     * Steps the stored zoom through 50, 75, 100, 150 and 200; for example 100 goes to 150 on a
     * positive direction and to 75 otherwise. At either end, or for a stored value not in the
     * list, the default case returns and nothing changes.
     */
    protected void updateZoomLevel(int direction) {
        SharedPreferences settings = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
        int zoomLevel = settings.getInt("articles.webview.zoomlevel", 100);
        int newZoomLevel = 100;

        if (direction > 0) {
            switch(zoomLevel) {
                case 50: newZoomLevel = 75; break;
                case 75: newZoomLevel = 100; break;
                case 100: newZoomLevel = 150; break;
                case 150: newZoomLevel = 200; break;
                default: return;
            }
        } else {
            switch(zoomLevel) {
                case 75: newZoomLevel = 50; break;
                case 100: newZoomLevel = 75; break;
                case 150: newZoomLevel = 100; break;
                case 200: newZoomLevel = 150; break;
                default: return;
            }
        }

        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("articles.webview.zoomlevel", newZoomLevel);
        // The new level is written before being pushed out, so pages created later read the same
        // value.
        editor.commit();

        FragmentManager manager = getChildFragmentManager();
        // Pages are created through the child fragment manager, so these are the article pages
        // that need the new zoom.
        for(Fragment fragment : manager.getFragments()) {
            TabletArticlesWebView view = ((TabletArticlesWebView)fragment);
            if (view != null) {
                view.setZoomLevel(newZoomLevel);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.dLog("TabletArticlesViewPager", "onOptionsItemSelected()", getContext());
        switch(item.getItemId()) {
            case R.id.fontInc:
                updateZoomLevel(1);
                return true;
            case R.id.fontDec:
                updateZoomLevel(-1);
                return true;
            case R.id.articleNext:
            {
                int pos = viewPager.getCurrentItem() + 1;
                viewPager.setCurrentItem(pos);
                return true;
            }
            case R.id.articlePrev:
            {
                int pos = viewPager.getCurrentItem() - 1;
                viewPager.setCurrentItem(pos);
                return true;
            }
            case R.id.shareArticle:
            {
                // Sharing moves the cursor to the shown page and sends its title (column 1) as the
                // subject and its url (column 6) as the text.
                if (viewPager != null && adapter != null) {
                    int position = viewPager.getCurrentItem();
                    Cursor cursor = adapter.getCursor();
                    if (cursor != null && position >= 0) {
                        cursor.moveToPosition(position);


                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");

                        String subject = String.format("%s", cursor.getString(1));

                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, cursor.getString(6));
                        startActivity(Intent.createChooser(shareIntent, "Share Link"));
                    }
                }
            }
            // After sharing, control falls through to the superclass result rather than returning
            // true.
            break;
        }
        return super.onOptionsItemSelected(item);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        Logger.dLog("TabletArticlesViewPager", "onCreateView()", getContext());
        View root = inflater.inflate(R.layout.tablet_articles_viewpager, parent, false);

        viewPager = (ViewPager) root.findViewById(R.id.articlesViewPager);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FeedConfigModel feedInfo = SybeMexApplication.getInstance().config.getFeed(getArguments().getLong("feed"));
        // Link mode holds only when the feed has a config entry whose item_display is "link";
        // otherwise pages get the content column.
        adapter = new ArticlePagerAdapter(this, getArguments().getInt("page_id"), viewPager, (feedInfo != null && feedInfo.item_display.contentEquals("link")));
        viewPager.setAdapter(adapter);
        // Loader id 0 with this fragment as callbacks; results arrive in onLoadFinished.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onDestroy() {
        Logger.dLog("TabletArticlesViewPager", "onDestroy()", getContext());
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        Logger.dLog("TabletArticlesViewPager", "onDestroyView()", getContext());
        super.onDestroyView();
        // Before the view goes, the shown row's id is kept and dataUrl and loaded are reset, so
        // the load after the view is recreated seeks that article by id.
        if (adapter != null && viewPager != null) {
            Cursor cursor = adapter.getCursor();
            if (cursor != null && cursor.moveToPosition(viewPager.getCurrentItem())) {
                currentId = cursor.getLong(0);
                dataUrl = null;
                loaded = false;
            }
        }
        // The adapter and pager belong to the destroyed view; onActivityCreated makes new ones.
        adapter = null;
        viewPager = null;
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only items of this fragment's feed, newest date first.
        CursorLoader loader = new CursorLoader(getActivity(), FeedProvider.Items.CONTENT_URI, PROJECTION, "feed = ?", new String[]{ String.valueOf(getArguments().getLong("feed")) }, "date DESC");
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Only the first cursor delivered sets the starting page. Later deliveries only replace the
        // cursor, so a reload does not jump the reader back.
        if (loaded) {
            adapter.setCursor(data);
            return;
        }

        // If no row matches, the pager opens on the first article.
        int target = 0;

        // Rewinds to before the first row so the loop scans every row, however far the cursor was
        // moved before.
        data.moveToPosition(-1);
        while (data.moveToNext()) {
            // With a URL, rows are matched on the url column; with none, on the id, so with
            // currentId 42 and row ids 50, 42 the target is position 1.
            if (dataUrl != null && !data.getString(6).equals(dataUrl)) {
                continue;
            }

            if (dataUrl == null && data.getLong(0) != currentId) {
                continue;
            }

            target = data.getPosition();
            break;
        }

        // The event reads the row the cursor stopped on; the try keeps a failed read from stopping
        // the load, and URLs over 100 characters are cut to 100.
        analytics = FirebaseAnalytics.getInstance(getContext());
        Bundle bundle = new Bundle();
        try {
            String article =  data.getString(6);
            if (article != null && article.length() > 100) {
                bundle.putString("url", article.substring(0,100));
            } else {
                bundle.putString("url", article);
            }
        } catch (Exception e) {
        }

        // log open article event
        analytics.logEvent("RSS_Article_Loaded", bundle);



        // The cursor goes in first so the pager has pages before it is moved to the target row.
        adapter.setCursor(data);
        viewPager.setCurrentItem(target, false);
        loaded = true;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The adapter is null after onDestroyView, when there is no view to clear.
        if (adapter != null) {
            adapter.setCursor(null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the shown row's id under "current", which onCreate reads back on restore.
        if (adapter != null && viewPager != null) {
           Cursor cursor = adapter.getCursor();
           if (cursor != null && cursor.moveToPosition(viewPager.getCurrentItem())) {
               outState.putLong("current", cursor.getLong(0));
           }
        }
    }
}
