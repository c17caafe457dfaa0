// Stand-in for the Google Mobile Ads SDK's AdRequest (ads network not available here), used by
// AdViewFragment, AdTileView and ApplicationRouter: keeps what the app puts on a request.
package com.google.android.gms.ads;

import android.location.Location;

import com.google.android.gms.ads.mediation.admob.AdMobExtras;

import java.util.ArrayList;
import java.util.List;

public final class AdRequest {
    final List<AdMobExtras> extras;
    final List<String> testDevices;
    final Location location;

    private AdRequest(Builder b) {
        extras = b.extras;
        testDevices = b.testDevices;
        location = b.location;
    }

    public static final class Builder {
        private final List<AdMobExtras> extras = new ArrayList<>();
        private final List<String> testDevices = new ArrayList<>();
        private Location location;

        public Builder addNetworkExtras(AdMobExtras networkExtras) {
            extras.add(networkExtras);
            return this;
        }

        public Builder setLocation(Location location) {
            this.location = location;
            return this;
        }

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
