/*
 * A plain WebView subclass with the three standard constructors, so it can be created in code or
 * inflated from XML, with or without a default style.
 */
package com.bradanor.mobilemet.views.video;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The web view of TabletWebView's layouts. Its VideoEnabledWebChromeClient moves a page's
 * full-screen video out of it and back.
 */
public class VideoEnabledWebView extends WebView {
    public VideoEnabledWebView(Context context) {
        super(context);
    }

    public VideoEnabledWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoEnabledWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
