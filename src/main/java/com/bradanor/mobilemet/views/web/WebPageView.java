/*
 * Shows a configured web page whose URL and title come from the WebPageModel that SybeMexConfig
 * returns for this fragment, and offers a menu action to share that link. The base onStart calls
 * refresh, because autorefresh stays true. onResume calls refresh again only when the web view has
 * no back history. refresh stores the URL and title that the share action needs.
 */
package com.bradanor.mobilemet.views.web;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.bradanor.mobilemet.Util;
import com.bradanor.mobilemet.modules.config.models.pages.WebPageModel;
import com.bradanor.mobilemet.utils.config.SybeMexConfig;
import com.sybemex.forecastsdk.utils.Logger;
import com.baynews9.baynews9plus.R;

public class WebPageView extends TabletWebView implements Util.PageRefresh {
	
	protected final static String TAG = "BaronWx:WebPageView";
	
	private String pageUrl = null;
	private String pageTitle = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		return v;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		Logger.dLog(TAG, "onCreateOptionsMenu", getContext());
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.rss_article_view_options, menu);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(webview != null) {
			// If the user has navigated back through pages inside the view, the current page is
			// kept; otherwise the configured page is reloaded.
			if(!webview.canGoBack()) {
				refresh();
			}
		}
	}
	
	@Override
	public void refresh() {
		if(webview != null) {
			final WebPageModel page = (WebPageModel) SybeMexConfig.getPage(this);
			// Loads a blank page and clears history first, so back navigation starts fresh from
			// the configured page.
			webview.loadUrl("about:blank");
			webview.clearHistory();
			webview.loadUrl(page.www.url);
			pageUrl = page.www.url;
			pageTitle = page.title;
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Logger.dLog(TAG, "onOptionsItemSelected()", getContext());
		
		if(item.getItemId() == R.id.shareArticle) {
			// Sharing does nothing until refresh has stored both the URL and the title. The item
			// is still passed to super.
			if(pageUrl != null && pageTitle != null) {
				// Share the page link
				final Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, pageTitle);
				sendIntent.putExtra(Intent.EXTRA_TEXT, pageUrl);
				startActivity(Intent.createChooser(sendIntent, "Share Link"));
			}
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onDestroyOptionsMenu() {
		Logger.dLog(TAG, "onDestroyOptionsMenu", getContext());
		super.onDestroyOptionsMenu();
	}
	
}
