/*
 * Shows a web page full screen. Callers build the intent with provideIntent, which stores a
 * caption and a URL as extras; onCreate reads them back and loads the URL into a
 * JavaScript-enabled, uncached WebView. A progress view is visible while loading and hidden above
 * 90 percent. The caption names the analytics event logged inside the Flurry session that onStart
 * opens and onStop closes.
 */
package com.bradanor.mobilemet.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bradanor.mobilemet.Util;
import com.baynews9.baynews9plus.R;
import com.flurry.android.FlurryAgent;

public class WebViewActivity extends Activity{

    private String url;
    private String caption;

    private View progressView;

    public WebViewActivity(){
        super();
    }

    public static Intent provideIntent(final Context callingContext, final String caption, final String url){

        final Intent intent = new Intent(callingContext, WebViewActivity.class);

        intent.putExtra("webview_activity_caption_extra", caption);
        intent.putExtra("webview_activity_url_extra", url);

        return intent;
    }

    /**
     * Only the URL extra is required; a missing caption still counts as valid.
     */
    public static boolean isValidIntent(final Intent intent){
        return (intent != null)
        && (intent.getStringExtra("webview_activity_url_extra") != null);
    }

    public static String getUrl(final Intent intent){
        return intent.getStringExtra("webview_activity_url_extra");
    }

    public static String getCaption(final Intent intent){
        return intent.getStringExtra("webview_activity_caption_extra");
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.webview_activity);

        progressView = findViewById(R.id.progress);

        this.caption = getIntent().getStringExtra("webview_activity_caption_extra");
        this.url = getIntent().getStringExtra("webview_activity_url_extra");

        //load the web view
        final WebView webView = (WebView) findViewById(R.id.webview);
        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Fetches from the network every time instead of serving cached content.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLoadsImagesAutomatically(true);

        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(final WebView view, final int progress) {
                super.onProgressChanged(view, progress);

                if (progressView != null) {
                    // Example: at progress 95 the indicator hides, and at 60 it shows.
                    if (progress > 90) {
                        progressView.setVisibility(View.INVISIBLE);
                    }
                    else {
                        progressView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        webView.loadUrl(this.url);
    }

    @Override
    protected void onStart(){
        super.onStart();

        FlurryAgent.onStartSession(this, getString(R.string.flurryApiKey));
        // With the caption "Radar" the event is "Radar page entered"; a null caption gives "null
        // page entered".
        Util.logEvent(getApplicationContext(), this.caption + " page entered");
    }

    @Override
    protected void onStop(){
        super.onStop();

        FlurryAgent.onEndSession(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        Util.logPageView(this.getApplicationContext(), this, url);
    }
}
