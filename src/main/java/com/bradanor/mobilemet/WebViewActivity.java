/*
 * Fragment that hosts a WebView and fills it from its arguments: inline "content" HTML, a blank
 * page, or a "url" fetched with Feed.fetchFeed on a background task whose result status picks what
 * to show. onResume calls refresh, and only one load runs at a time: refresh returns while
 * loadTask is set, and the task clears it when done. The chrome client swaps the web frame for a
 * full-screen custom view and back, while the web client reroutes feed-like links through new
 * arguments and another refresh. rss_etag and rss_modified carry the last feed's values into the
 * next fetch.
 */
package com.bradanor.mobilemet;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/*
 * Central web page view class. Can be used to play youtube videos, show feeds, show full websites.
 */
public class WebViewActivity extends Fragment {

    Util.ProgressBarManager progressBarManager;
    /**
     * Non-null while a fetch is in flight; refresh uses it as its guard.
     */
    AsyncTask<Bundle, Void, FetchResult> loadTask = null;

    protected FrameLayout mainframe;
    protected LinearLayout webframe;
    protected View custom = null;
    protected WebChromeClient.CustomViewCallback customcallback = null;

    protected WebView webview;
    protected String rss_etag = "";
    protected String rss_modified = "";
    /**
     * Contents of the youtube.js asset, shown when a page load fails with file-not-found.
     */
    protected String youtube_fix = "";

    /**
     * Set in onDestroy and reset in onCreateView; onPostExecute checks it before touching the
     * views.
     */
    protected boolean destroyed = false;
    /**
     * HTML of the last shown feed item, redrawn for status 2.
     */
    String htmlContent = null;
    /**
     * Becomes true after the first task that returns a result; status 2 only redraws htmlContent
     * before that.
     */
    boolean loaded = false;

    private View rootView;
    
    /**
     * Only valid after onCreateView has set rootView.
     */
    protected View findViewById(int id) {
        return rootView.findViewById(id);
    }
    
    /**
     * Layout hook that subclasses can override to supply a different view.
     */
    protected View makeView(LayoutInflater layoutinflater, ViewGroup container) {
        View v = layoutinflater.inflate(R.layout.webview, container, false);
        return v;        
    }
    
    /**
     * Reads the asset only while the cached text is empty, in 1024-char chunks until read returns
     * -1. An IOException is swallowed, leaving the text empty so a later call tries again.
     */
    public void loadJavaScript() {
        if (youtube_fix.length() == 0) {
            try {
                StringBuilder buf = new StringBuilder();
                InputStream json = getActivity().getAssets().open("youtube.js");
                InputStreamReader in = new InputStreamReader(json);
                char[] buffer = new char[1024];
                while(true) {
                    int read = in.read(buffer);
                    if (read == -1) break;
                    buf.append(buffer, 0, read);
                }
                in.close();
                youtube_fix = buf.toString();
            } catch (IOException e) {
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup container, Bundle savedinstancestate) {
        // Reset because onDestroy may have set it on this same fragment instance.
        destroyed = false;
        rootView = makeView(layoutinflater, container);
        progressBarManager = SybeMexApplication.getInstance().getProgressBarManager();
        mainframe = (FrameLayout) findViewById(R.id.mainframe);
        webframe = (LinearLayout) findViewById(R.id.webframe);

        loadJavaScript();

        loaded = false;
        webview = (WebView) findViewById(R.id.webview);
        webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
        webview.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // A second custom view is ignored while one is already shown.
                if (custom == null) {
                    // Assumes the host activity is a MainActivity.
                    MainActivity a = (MainActivity) getActivity();
                    a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    webframe.setVisibility(View.GONE);
                    custom = view;
                    customcallback = callback;
                    mainframe.addView(custom, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                            FrameLayout.LayoutParams.FILL_PARENT));
                    a.hideFooter();
                }
            }

            @Override
            public void onHideCustomView() {
                if (custom != null) {
                    MainActivity a = (MainActivity) getActivity();
                    a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    custom.setVisibility(View.GONE);
                    mainframe.removeView(custom);
                    custom = null;
                    webframe.setVisibility(View.VISIBLE);
                    a.showFooter();
                    // The callback is told only after the web frame and footer are restored.
                    customcallback.onCustomViewHidden();
                    customcallback = null;
                }
            }

        });
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean viewincontent = false;

                String url_lower = url.toLowerCase();
                if (url_lower.contains("xml") || url_lower.contains("rss") || url_lower.contains("atom")) {
                    viewincontent = true;
                }

                if (viewincontent) {
                    // onResume runs refresh with the new arguments, but if a load is still in
                    // flight, refresh returns early and the link waits for the next refresh.
                    WebViewActivity.this.onPause();
                    Bundle args = SybeMexConfig.bundleOf(Item.makeRSS(url, ""));
                    args.putBoolean("article-follow-link", true);
                    WebViewActivity.this.setArguments(args);
                    WebViewActivity.this.onResume();
                    return true;
                }

                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only file-not-found errors are replaced, and with an empty page if the asset
                // could not be read.
                if (errorCode == WebViewClient.ERROR_FILE_NOT_FOUND) {
                    view.loadDataWithBaseURL(null, youtube_fix, "text/html", "utf-8", null);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The bar is hidden again when the load task finishes.
                progressBarManager.setVisible(WebViewActivity.this, true);
            }

        });
        return rootView;
    }

    @Override
    public void onResume() {
        Log.d("BROWSER", "onResume()");
        super.onResume();
        refresh();
        progressBarManager.activate(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with activate in onResume so progress updates only reach a resumed fragment.
        progressBarManager.deactivate(this);
    }

    protected void refresh() {
        // One load at a time; a call during a fetch is dropped.
        if (loadTask != null)
            return;
        final Bundle arguments = getArguments();

        // Inline content takes priority over a URL and needs no network task.
        if (arguments.containsKey("content")) {
            webview.loadDataWithBaseURL(null, arguments.getString("content"), "text/html", "utf-8", null);
            return;
        }

        if (!arguments.containsKey("url")) {
            webview.loadUrl("about:blank");
            return;
        }

        loadTask = new AsyncTask<Bundle, Void, FetchResult>() {

            protected String url;
            protected boolean followLinks = false;

            @Override
            protected final FetchResult doInBackground(Bundle... args) {
                // Kept in a field so the status-1 branch can load the same URL on the main thread.
                url = args[0].getString("url");
                boolean rss = false;
                if (args[0].containsKey("rss")) {
                    rss = args[0].getBoolean("rss");
                }
                if (args[0].containsKey("article-follow-link")) {
                    followLinks = args[0].getBoolean("article-follow-link");
                }
                // Passes the last validators so the fetch can tell whether the feed changed.
                return Feed.fetchFeed(url, rss_etag, rss_modified, rss);
            }

            @Override
            protected final void onPreExecute() {
                progressBarManager.setVisible(WebViewActivity.this, true);
            }

            @Override
            protected final void onCancelled() {
                // Clears the guard so a later refresh can run; the progress bar is left as it was.
                loadTask = null;
            }

            @Override
            protected final void onPostExecute(FetchResult result) {

                // Nothing is touched once the fragment is destroyed. Without a result, only the
                // progress bar is hidden and the task is cleared so a later refresh can run.
                if (destroyed)
                    return;
                if (result == null) {
                    progressBarManager.setVisible(WebViewActivity.this, false);
                    loadTask = null;
                    return;
                }

                // Status 0 blanks the page, 1 loads the URL directly, 3 shows the first feed item,
                // and 2 redraws cached HTML. Any other value only hides the bar.
                switch (result.status) {
                case 0:
                    webview.loadUrl("about:blank");
                    break;
                case 1:
                    htmlContent = null;
                    webview.loadUrl("about:blank");
                    webview.loadUrl(url);
                    break;
                case 3:
                    // An empty feed leaves the page and the stored validators as they were.
                    if (result.feed.items.isEmpty()) {
                        // No items in the feed
                        break;
                    }
                    rss_etag = result.etag;
                    rss_modified = result.modified;
                    webview.loadUrl("about:blank");
                    // With followLinks the first item's link is opened; otherwise its HTML is
                    // shown and cached.
                    if (followLinks) {
                        webview.loadUrl(result.feed.items.get(0).link);
                    } else {
                        htmlContent = result.feed.items.get(0).toHtml();
                        webview.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null); 
                    }
                    break;
                case 2:
                    // Redraws the cached item only before the first completed load.
                    if (!loaded && htmlContent != null) 
                        webview.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);
                    break;
                }

                progressBarManager.setVisible(WebViewActivity.this, false);
                loadTask = null;
                // Marks a completed load after any non-null result.
                loaded = true;
            }

        };

        // Uses AsyncTask's default executor, with the current arguments as the only parameter.
        loadTask.execute(arguments);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set after the superclass call, so results that arrive later are ignored.
        destroyed = true;
        if (custom != null) {
            custom.setVisibility(View.GONE);
            // Notifies the chrome client that any full-screen view is gone; the view itself is
            // only hidden, not removed from mainframe.
            customcallback.onCustomViewHidden();
        }
    }
}
