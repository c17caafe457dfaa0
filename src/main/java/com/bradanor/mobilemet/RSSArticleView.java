/*
 * Fragment that loads the newest article of its page's RSS feed through a cursor loader and shows
 * it in the inherited web view. It either opens the article's link or renders its title, author
 * and content as HTML. The loader starts in onActivityCreated, onLoadFinished fills the view and
 * the share fields, and onLoaderReset blanks them again. The share menu item sends the stored
 * title and link to a chooser.
 */
package com.bradanor.mobilemet;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.LoaderManager$LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.baynews9.baynews9plus.R;

/**
 * <code>RSSArticleView</code> shows a single RSS article  
 */
public class RSSArticleView extends TabletWebView implements LoaderManager$LoaderCallbacks<Cursor> {
	
	protected static final String TAG = "BaronWx:RSSArticleView";
	
	/**
	 * Column order matters: onLoadFinished reads title, author, content and url by indexes 0 to 3.
	 */
	private static final String PROJECTION[] = {
		"title",
		"author",
		"content",
		"url"
	};
	
	/**
	 * Link of the current article, used for sharing
	 */
	private String shareLink = null;
	
	/**
	 * Title of the current article, used as the share subject; null until an article loads.
	 */
	private String shareTitle = null;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LoaderManager lm = getLoaderManager();
		// Loader id 0 is the only loader; initLoader reuses an existing one across configuration
		// changes and calls onCreateLoader otherwise.
		lm.initLoader(0, null, this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Layout and script are chosen from the tablet_layout flag before super.onCreateView runs.
		custom_layout = R.layout.articles_layout;
		if(!getResources().getBoolean(R.bool.tablet_layout))
			javascript_src = "phone_article.js";
		else
			javascript_src = "tablet_article.js";
		View v = super.onCreateView(inflater, container, savedInstanceState);
		Util.setupAd(this, v, 0);
		return v;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		RssSettings page = (RssSettings) SybeMexConfig.pageOf(this);
		CursorLoader loader = new CursorLoader(getActivity(), FeedContract.CONTENT_URI, PROJECTION, "feed = ?", 
				new String[] {String.valueOf(page.feed.id)}, "date DESC LIMIT 1");
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		RssSettings page = (RssSettings) SybeMexConfig.pageOf(this);
		// An empty cursor leaves the article blank and the share fields unchanged.
		boolean populate = cursor.moveToFirst();
		if(populate) {
			// set link to article for the sharing
			shareLink = cursor.getString(3);
			//set article title for sharing title bar
			shareTitle = cursor.getString(0);
			// For articles that link to a web page, launch the link
			if(page.feed.contentType.equalsIgnoreCase("link")) {
				// The contentType match ignores case, so LINK or Link also opens the url instead
				// of rendering HTML.
				webview.loadUrl(cursor.getString(3));
			} else {
				// Create the string for the body using the content template, and send it to the webview
				webview.loadDataWithBaseURL(null, Util.buildArticleHtml(cursor.getString(0), cursor.getString(1), cursor.getString(2)), "text/html", "utf-8", null);
			}
		} else {
			// Leave the article blank
			webview.loadUrl("about:blank");
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Reset the view
		if(webview != null)
			webview.loadUrl("about:blank");
		// Clearing the share fields keeps the share item from sending an article that is no longer
		// shown.
		shareLink = null;
		shareTitle = null;
	}
	
	/**
	 * Sets up the menu for this activity
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		Log.d(TAG, "onCreateOptionsMenu");
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.rss_article_menu, menu);
	}

	/**
	 * Handles item Menu selection
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.d(TAG, "onOptionsItemSelected()");
		switch (item.getItemId()) {
		case R.id.share:
			// Sharing does nothing until an article has loaded both fields.
			if(shareLink != null && shareTitle != null) {
				Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND); 
				shareIntent.setType("text/plain");
				shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareTitle);
				shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareLink);
				startActivity(Intent.createChooser(shareIntent, "Share Link"));
			}			
		}

		// Every selection, shared or not, still reaches the superclass, whose result is returned.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onDestroyOptionsMenu() {
		Log.d(TAG, "onDestroyOptionsMenu");
		super.onDestroyOptionsMenu();
	}
	
}
