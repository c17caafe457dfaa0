/*
 * Builds and shows an alert dialog whose only content is a web view loading the given address.
 */
package com.bradanor.mobilemet.modules.home.utils;

import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Dialogs of the tablet display mode.
 */
public class DialogFactory {

    /**
     * Shows a web page in a dialog over the activity.
     */
    public static void showWebViewDialog(String title, String url, AppCompatActivity activity) {
        WebView webView = new WebView(activity);
        // A plain WebViewClient keeps link navigation inside this web view instead of handing it
        // to a browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(webView)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
