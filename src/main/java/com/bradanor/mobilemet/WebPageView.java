/*
 * Fragment on top of TabletWebView that shows the page SybeMexConfig maps to this fragment. Each
 * start reloads the page's URL and records its URL and title, and the share menu item sends those
 * two as plain text.
 */
package com.bradanor.mobilemet;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

public class WebPageView extends TabletWebView implements Util.PageRefresh {

    protected static final String TAG = "BaronWx:WebPageView";
    private String currentUrl = null;
    private String currentTitle = null;

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup container, Bundle savedinstancestate) {
        View root = super.onCreateView(layoutinflater, container, savedinstancestate);
        // The ad is set up after the superclass has built the root view.
        Util.setupAd(this, root, 0);
        return root;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.d(TAG, "onCreateOptionsMenu");
        super.onCreateOptionsMenu(menu, inflater);
        // The share item is added after any items the superclass inflates.
        inflater.inflate(R.menu.page_share, menu);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The page is reloaded on every start, not only the first.
        refresh();
    }
    
    @Override
    public void refresh() {
        // webview is null until the view exists, and then nothing is loaded or recorded.
        if (webview != null) {
            PageInfo info = (PageInfo) SybeMexConfig.pageOf(this);
            // Loading about:blank first clears the previous page before the new URL loads.
            webview.loadUrl("about:blank");
            webview.loadUrl(info.source.url);
            currentUrl = info.source.url;
            currentTitle = info.title;
        }
    }

    /* Handles item selections */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "onOptionsItemSelected()");
        switch (item.getItemId()) {
        case R.id.action_share:
            // Sharing does nothing until refresh has recorded a URL and title.
            if (currentUrl != null && currentTitle != null) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, currentTitle);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, currentUrl);
                startActivity(Intent.createChooser(sharingIntent, "Share Link"));
            }
            break;
        }
        // The superclass still gets the item, and its return value is the result even after a
        // share.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyOptionsMenu() {
        Log.d(TAG, "onDestroyOptionsMenu");
        super.onDestroyOptionsMenu();
    }
}
