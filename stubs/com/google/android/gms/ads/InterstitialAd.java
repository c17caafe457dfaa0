// Stand-in for the Google Mobile Ads SDK's InterstitialAd (ads network not available here), used
// by ApplicationRouter: loadAd marks the placeholder ad loaded and tells the listener; show opens
// and closes it.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {
    private final Context context;
    private String adUnitId;
    private AdListener listener;
    private boolean loaded = false;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        // Shows nothing: onAdOpened and onAdClosed run at once within this call, while the real ad
        // closes only when the user dismisses it.
        if (listener != null) {
            listener.onAdOpened();
            listener.onAdClosed();
        }
    }
}
