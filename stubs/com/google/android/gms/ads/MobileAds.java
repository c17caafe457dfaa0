// Stand-in for the Google Mobile Ads SDK's MobileAds (ads network not available here), used by
// ApplicationRouter: start-up and the app volume for ads.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private static float appVolume = 1.0f;

    private MobileAds() {
    }

    /**
     * Does nothing here, while the real call starts the ads SDK.
     */
    public static void initialize(Context context) {
    }

    public static void setAppVolume(float volume) {
        if (volume < 0 || volume > 1) throw new IllegalArgumentException("volume must be between 0 and 1");
        appVolume = volume;
    }
}
