/*
 * Hosts a single ad banner inside an inflated frame. The ad unit and a banner-size override come
 * in through fragment arguments, so they survive recreation. The AdView is built and loaded once,
 * on the first onCreateView, and is then kept across view teardowns, so later views only add it to
 * a fresh frame. Pause, resume and destroy are forwarded to the AdView, and the request gets extra
 * targeting data only when a key resource is set.
 */
package com.bradanor.mobilemet.fragments;

import android.app.Activity;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.bradanor.mobilemet.Util;
import com.bradanor.velocityweather.Utilities.LocationManager;
import com.baynews9.baynews9plus.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.google.android.gms.maps.model.LatLng;
import com.stepleaderdigital.reveal.Reveal;

import java.util.List;

public class AdViewFragment extends Fragment {
    private FrameLayout container = null;
    private String unit = null;
    private boolean forceBannerSize = false;

    private AdView adView = null;

    /**
     * Use this factory rather than the constructor: onCreate reads both values back from the
     * arguments bundle and would throw if no bundle had been set.
     */
    public static AdViewFragment newInstance(String unit,boolean forceBannerSize) {
        AdViewFragment f = new AdViewFragment();

        Bundle args = new Bundle();
        args.putString("unit", unit);
        args.putBoolean("forceBannerSize",forceBannerSize);

        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        unit = b.getString("unit");
        forceBannerSize = b.getBoolean("forceBannerSize");
    }

    @Override
    public void onResume() {
        super.onResume();
        if(adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(adView != null) {
            adView.destroy();
        }

        adView = null;
        container = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The frame is null on first creation and after onDestroyView clears it, so each new view
        // hierarchy gets its own frame.
        if (this.container == null) {
            this.container = (FrameLayout) inflater.inflate(R.layout.view_frame, container, false);

            RelativeLayout.LayoutParams frame = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            this.container.setLayoutParams(frame);
        }
        // The AdView is only built when none exists yet, so returning to this fragment reuses the
        // loaded ad instead of sending a new request.
        if(adView == null) {
            Activity activity = getActivity();
            String adunit = unit;

            // Forced fragments always get BANNER. Otherwise phones get BANNER, and tablets get
            // LEADERBOARD or FULL_BANNER depending on the adsize_leaderboard flag.
            AdSize adSize = AdSize.BANNER;
            if(!forceBannerSize) {
                Resources res = getResources();
                if (res.getBoolean(R.bool.tablet_mode)) {
                    if (res.getBoolean(R.bool.adsize_leaderboard)) {
                        adSize = AdSize.LEADERBOARD;
                    } else {
                        adSize = AdSize.FULL_BANNER;
                    }
                }
            }

            adView = new AdView(activity);
            adView.setAdSize(adSize);
            adView.setAdUnitId(adunit);
            // The height is fixed to the chosen size's pixel height for this activity, while the
            // width fills the frame.
            adView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, adSize.getHeightInPixels(activity)));

            AdRequest.Builder b = new AdRequest.Builder();

            //reveal
            String revealKey = activity.getString(R.string.revealApiKey);
            // Targeting extras are added only when the key resource is non-null and non-empty.
            if (revealKey != null && revealKey.length()>0) {
                List<String> personas = Reveal.getInstance().getPersonas();
                // Personas are joined with commas and passed as the reveal network extra; for
                // example, personas a and b become "a,b".
                String personasFlat = TextUtils.join(",", personas);
                Bundle b2 = new Bundle();
                b2.putString("reveal", personasFlat);

                AdMobExtras extras = new AdMobExtras(b2);
                b.addNetworkExtras(extras);

                // location for geo-targeting
                LatLng latLng = LocationManager.getInstance().getLastKnownLocation(activity);

                if (latLng != null) {
                    double latitude = latLng.latitude;
                    double longitude = latLng.longitude;

                    Location location = new Location("");
                    location.setLatitude(latitude);
                    location.setLongitude(longitude);
                    // An accuracy of 1000 metres is attached to the last known coordinates. No
                    // location is set when none is known.
                    location.setAccuracy(1000);
                    b.setLocation(location);
                }
            }

            // show test ads on the emulator and on known test devices
            b.addTestDevice("TEST_EMULATOR");
            b.addTestDevice("5D7BE534B4C117E1D0F292BD81420B75");
            b.addTestDevice("1003CD5BCAA149A8B454DEADCB8EADAB");
            b.addTestDevice("DF01745A841758BAF8D404CF7543F062");
            adView.loadAd(b.build());
        }

        // This runs on every onCreateView, including the ones that reuse an existing AdView.
        this.container.addView(adView);

        return this.container;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Util.yankFromParent(container);
        Util.yankFromParent(adView);
        container = null;
    }
}
