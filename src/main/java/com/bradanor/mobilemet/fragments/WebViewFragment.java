/*
 * Hosts a WebView that shows HTML passed in the "content" argument, a blank page, or the result of
 * a background download of the "url" argument. onCreateView configures the WebView with JavaScript
 * and DOM storage, and adds a chrome client that swaps in full-screen custom views. It also adds a
 * page client that runs a script asset after each page and sends later navigations to an external
 * ACTION_VIEW intent. onResume calls refresh, which runs at most one download task at a time, and
 * that task's onPostExecute chooses what to load from the Feed.LoadResult code. A shared
 * ProgressBarManager shows loading state and is activated on resume and deactivated on pause.
 */
package com.bradanor.mobilemet.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bradanor.mobilemet.Util;
import com.bradanor.mobilemet.models.Feed;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.sybemex.forecastsdk.utils.Logger;
import com.baynews9.baynews9plus.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class WebViewFragment extends Fragment {
    /**
     * Non-null only while a download is in flight; refresh checks it so a resume during a load
     * starts no second task, and onPostExecute and onCancelled set it back to null.
     */
    private AsyncTask<Bundle, Void, Feed.LoadResult> loadTask = null;

    protected FrameLayout mainframe;
    protected LinearLayout webframe;
    protected WebView webview;
    protected View custom = null;
    protected WebChromeClient.CustomViewCallback customcallback = null;
    /**
     * Passed with rss_modified to Feed.download on every load; both are replaced only by a code 3
     * result that has at least one item.
     */
    protected String rss_etag = "";
    protected String rss_modified = "";
    /**
     * Script text read once from the assets. It stays empty if the read fails, in which case
     * loadJavaScript tries again on the next onCreateView and onPageFinished injects nothing.
     */
    protected String youtube_fix = "";
    /**
     * Set in onDestroy and checked in onPostExecute so that a result arriving afterwards only
     * clears the task and the progress state.
     */
    protected boolean destroyed = false;
    private View rootView;
    private Util.ProgressBarManager progressManager;
    /**
     * HTML formatted from the first feed item by a code 3 result; a code 2 result shows it again
     * only while contentLoaded is false.
     */
    private String cachedContent = null;
    /**
     * Reset in onCreateView and set after every non-null load result, so cached HTML is reused
     * only for a WebView that has loaded nothing yet.
     */
    private boolean contentLoaded = false;

    protected View findViewById(final int id) {
        return this.rootView.findViewById(id);
    }

    protected View makeView(final LayoutInflater inflater, final ViewGroup container) {
        return inflater.inflate(R.layout.webview, container, false);
    }

    public void loadJavaScript() {
        if (youtube_fix.length() == 0) {
            try {
                @SuppressWarnings("ConstantConditions") final StringBuilder buffer = new StringBuilder();
                @SuppressWarnings("ConstantConditions") final InputStream stream = this.getActivity().getAssets().open(
                        "youtube.js");
                @SuppressWarnings("ConstantConditions") final InputStreamReader reader = new InputStreamReader(stream);
                final char[] data = new char[1024];
                // Reads in 1024-char chunks until read returns -1; an IOException leaves
                // youtube_fix empty.
                for (int count = reader.read(data); count != -1; count = reader.read(data)) {
                    buffer.append(data, 0, count);
                }
                reader.close();
                youtube_fix = buffer.toString();
            } catch (final IOException e) {
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        destroyed = false;
        rootView = this.makeView(inflater, container);
        progressManager = SybeMexApplication.getInstance().getProgressBarManager();

        mainframe = (FrameLayout) findViewById(R.id.topWebView);
        webframe = (LinearLayout) findViewById(R.id.topLevelView);

        loadJavaScript();

        contentLoaded = false;

        webview = (WebView) findViewById(R.id.webviewer);
        webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setAllowContentAccess(true);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public final void onShowCustomView(final View view, final CustomViewCallback callback) {
                Logger.dLog("BROWSER", "SHOW VIEW", getContext());
                //noinspection ConstantConditions
                webframe.setVisibility(View.INVISIBLE);
                mainframe.addView(view);
                custom = view;
                customcallback = callback;
            }

            @Override
            public final void onHideCustomView() {
                Logger.dLog("BROWSER", "HIDE VIEW", getContext());
                // Ignores a hide that has no matching show, since there is then nothing to remove
                // and no callback to notify.
                if (custom == null) {
                    return;
                }
                custom.setVisibility(View.GONE);
                mainframe.removeView(custom);
                custom = null;
                customcallback.onCustomViewHidden();
                //noinspection ConstantConditions
                webframe.setVisibility(View.VISIBLE);
            }

            @Override
            public final boolean onConsoleMessage(final ConsoleMessage cm) {
                final StringBuilder messageBuilder = new StringBuilder();
                Logger.dLog("BROWSER", messageBuilder.append(cm.message()).append(" -- From line ").append(
                        cm.lineNumber()).append(" of ").append(cm.sourceId()).toString(), getContext());
                // Returning true marks the console message as handled once it has been logged.
                return true;
            }
        });
        webview.setWebViewClient(new WebViewClient() {
            // Reset on each page start and set on each finish. Until it is set,
            // shouldOverrideUrlLoading lets the WebView load a requested URL itself; once set,
            // every navigation goes to an external activity instead.
            private boolean pageFinished = false;

            @Override
            public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
                progressManager.setVisible(WebViewFragment.this, true);
                this.pageFinished = false;
            }

            @Override
            public void onPageFinished(final WebView view, final String url) {
                Logger.dLog("BROWSER", "PAGE FINISHED", getContext());
                if (youtube_fix.length() > 0) {
                    // Wraps the script as an immediately invoked function, so a script
                    // "function(){...}" is run as "javascript:(function(){...})();".
                    view.loadUrl(String.format("javascript:(%s)();", youtube_fix));
                }
                //noinspection ConstantConditions
                progressManager.setVisible(WebViewFragment.this, false);
                this.pageFinished = true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                Logger.dLog("BROWSER", String.format("Override %s", url), getContext());
                if (this.pageFinished) {
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        WebViewFragment.this.startActivity(intent);
                    } catch (final ActivityNotFoundException e) {
                        Logger.dLog("BROWSER", String.format("No handler for %s", url), getContext());
                    }
                    // Returning true stops the WebView loading the URL itself; when no activity
                    // can handle it, the failure is only logged.
                    return true;
                }
                return false;
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        Logger.dLog("BROWSER", "onResume()", getContext());
        super.onResume();
        // Runs on every resume, so "content" HTML and the blank page are reloaded each time, while
        // a download starts only if none is in flight.
        this.refresh();

        progressManager.activate(this);

        final String url = this.getArguments().getString("url");

        Util.logPageView(getActivity().getApplicationContext(), this, url);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pairs with activate in onResume so the shared progress bar manager tracks only the
        // visible fragment.
        progressManager.deactivate(this);
    }

    protected void refresh() {
        // The arguments are checked in this order: "content" is shown directly as HTML, a missing
        // "url" gives about:blank, and otherwise the URL is downloaded in the background.
        if (loadTask == null) {
            final Bundle bundle = this.getArguments();
            if (bundle.containsKey("content")) {
                webview.loadDataWithBaseURL(null, bundle.getString("content"), "text/html", "utf-8", null);
            } else if (!bundle.containsKey("url")) {
                webview.loadUrl("about:blank");
            } else {
                loadTask = new AsyncTask<Bundle, Void, Feed.LoadResult>() {
                    protected boolean followLink = false;
                    protected String url;

                    @Override
                    protected void onPreExecute() {
                        progressManager.setVisible(WebViewFragment.this, true);
                    }

                    @Override
                    protected Feed.LoadResult doInBackground(final Bundle[] params) {
                        this.url = params[0].getString("url");
                        // A missing "rss" key counts as false, and a missing "article-follow-link"
                        // key leaves followLink false.
                        final boolean isRss = params[0].containsKey("rss") ? params[0].getBoolean("rss") : false;
                        if (params[0].containsKey("article-follow-link")) {
                            this.followLink = params[0].getBoolean("article-follow-link");
                        }
                        return Feed.download(this.url, rss_etag, rss_modified, isRss);
                    }

                    @Override
                    protected void onPostExecute(final Feed.LoadResult feedLoadResult) {
                        // Results that arrive after onDestroy, and null results, only finish the load.
                        if (destroyed || feedLoadResult == null) {
                            progressManager.setVisible(WebViewFragment.this, false);
                            loadTask = null;
                            return;
                        }
                        // Code 0 blanks the page. Code 1 drops the cached HTML and loads the URL
                        // directly. Code 2 shows cached HTML only if nothing has loaded yet. Code
                        // 3 with items stores the etag and modified values and shows the first
                        // item, either by its URL or as formatted HTML. Any other code loads
                        // nothing.
                        switch (feedLoadResult.code) {
                            default:
                                break;
                            case 0:
                                webview.loadUrl("about:blank");
                                break;
                            case 2:
                                if (!contentLoaded && cachedContent != null) {
                                    webview.loadDataWithBaseURL(null, cachedContent, "text/html", "utf-8", null);
                                }
                                break;
                            case 1:
                                cachedContent = null;
                                webview.loadUrl("about:blank");
                                webview.loadUrl(this.url);
                                break;
                            case 3:
                                if (!feedLoadResult.feed.items.isEmpty()) {
                                    rss_etag = feedLoadResult.etag;
                                    rss_modified = feedLoadResult.modified;
                                    webview.loadUrl("about:blank");

                                    // followLink decides between loading the item's own URL and
                                    // rendering the item into HTML, which is also cached for later
                                    // code 2 results.
                                    if (this.followLink) {
                                        webview.loadUrl(feedLoadResult.feed.items.get(0).url);
                                    } else {
                                        cachedContent = feedLoadResult.feed.items.get(0).formatWebView();
                                        webview.loadDataWithBaseURL(null, cachedContent, "text/html", "utf-8", null);
                                    }
                                }
                                break;
                        }


                        progressManager.setVisible(WebViewFragment.this, false);
                        loadTask = null;
                        // Set even when the code loaded nothing, so a later code 2 result no
                        // longer reloads the cache into this WebView.
                        contentLoaded = true;
                    }

                    @Override
                    protected void onCancelled() {
                        loadTask = null;
                    }
                };
                loadTask.execute(bundle);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        // If a full-screen custom view is still showing, it is hidden and the WebView is told
        // through the saved callback.
        if (custom != null) {
            custom.setVisibility(View.GONE);
            customcallback.onCustomViewHidden();
        }
    }
}
