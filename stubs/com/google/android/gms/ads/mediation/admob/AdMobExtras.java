// Stand-in for the Google Mobile Ads SDK's AdMobExtras (ads network not available here), used by
// AdViewFragment and AdTileView: extra targeting values carried on an ad request.
package com.google.android.gms.ads.mediation.admob;

import android.os.Bundle;

public final class AdMobExtras {
    private final Bundle extras;

    public AdMobExtras(Bundle extras) {
        this.extras = extras;
    }

    public Bundle getExtras() {
        return extras;
    }
}
