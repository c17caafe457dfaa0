/*
 * Shows the newest item of a configured RSS feed in the inherited web view and offers a share
 * action for it. Once the activity exists, loader 0 starts. onCreateLoader queries the feed
 * provider for that feed's items. onLoadFinished then either opens the item's link or renders its
 * title, author and content as HTML, depending on the feed's item_display setting. The loaded URL
 * and title are kept in fields so the share menu item can build a plain-text send intent, and a
 * loader reset blanks the page and clears them.
 */
package com.bradanor.mobilemet.views;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.bradanor.mobilemet.Util;
import com.bradanor.mobilemet.models.FeedProvider;
import com.bradanor.mobilemet.modules.config.models.pages.RSSArticlePageModel;
import com.bradanor.mobilemet.utils.config.SybeMexConfig;
import com.bradanor.mobilemet.views.web.TabletWebView;
import com.sybemex.forecastsdk.utils.Logger;
import com.baynews9.baynews9plus.R;

public class RSSArticleView extends TabletWebView implements LoaderManager.LoaderCallbacks<Cursor> {
    protected static final String TAG = "BaronWx:RSSArticleView";

    /**
     * Column order matters: onLoadFinished reads the row by index, so 0 is title, 1 author, 2
     * content and 3 url.
     */
    private static final String[] projection = {
            "title",
            "author",
            "content",
            "url",
    };

    //
    // Fields used to help share the article URL.
    //
    private String articleUrl = null;
    private String articleTitle = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Uses loader id 0 with no arguments; initLoader reuses an existing loader with that id
        // instead of creating a new one, then delivers results to onLoadFinished.
        getLoaderManager().initLoader(0,null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Util.logPageView(getActivity().getApplicationContext(), this, articleUrl);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout and script are chosen ahead of super.onCreateView, with the tablet_mode
        // resource boolean picking the phone or tablet script.
        custom_layout = R.layout.tablet_articles_webview;

        //javascript_src is overridden on phones
        if(!getResources().getBoolean(R.bool.tablet_mode)) {
            javascript_src = "phone_article.js";
        } else {
            javascript_src = "tablet_article.js";
        }
        return super.onCreateView(inflater,container, savedInstanceState);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        RSSArticlePageModel reference =
                (RSSArticlePageModel) SybeMexConfig.getPage(this);

        // Selects rows of the page's feed, newest first; the LIMIT 1 appended to the sort order
        // leaves at most one row, so feed id 7 yields only the latest item of feed 7.
        return new CursorLoader(getActivity() , FeedProvider.Items.CONTENT_URI, projection,
                "feed = ?",
                new String[] { String.valueOf(reference.feed._id)},
                "date DESC LIMIT 1");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        RSSArticlePageModel reference =
                (RSSArticlePageModel) SybeMexConfig.getPage(this);

        // An empty result, meaning no items for the feed, leaves the saved URL and title untouched
        // and shows a blank page.
        if(data.moveToFirst()) {

            //save the URL and title for re-share
            articleUrl = data.getString(3);
            articleTitle = data.getString(0);

            // A feed configured with item_display "link" (any letter case) opens the article's own
            // web page; any other value renders the stored content locally as HTML with no base
            // URL.
            if(reference.feed.item_display.equalsIgnoreCase("link")) {
                webview.loadUrl(data.getString(3));
            } else {
                webview.loadDataWithBaseURL(null,
                        Util.formatArticle(data.getString(0), data.getString(1), data.getString(2)),
                        "text/html", "utf-8", null);
            }
        } else {
            webview.loadUrl("about:blank");
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The guard skips the blank load when no web view exists, while the share fields are
        // cleared either way.
        if(webview != null) {
            webview.loadUrl("about:blank");
        }
        articleUrl = null;
        articleTitle = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Logger.dLog(TAG, "onCreateOptionsMenu", getContext());

        // show the "share" menu options in the menu bar.
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.rss_article_view_options,menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.dLog(TAG, "onOptionsItemSelected()", getContext());
        // Sharing needs both a title and a URL, so the item does nothing until a row has loaded;
        // the title goes in as the subject and the URL as the body.
        if(item.getItemId() == R.id.shareArticle && articleUrl != null && articleTitle != null) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, articleTitle);
            sendIntent.putExtra(Intent.EXTRA_TEXT, articleUrl);
            startActivity(Intent.createChooser(sendIntent, "Share Link"));
        }
        // The parent's result is returned whether or not a share was started.
        return(super.onOptionsItemSelected(item));
    }

    @Override
    public void onDestroyOptionsMenu() {
        Logger.dLog(TAG, "onDestroyOptionsMenu", getContext());
        super.onDestroyOptionsMenu();
    }
}
