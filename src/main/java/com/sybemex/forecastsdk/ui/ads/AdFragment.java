/*
 * Builds one AdView when the view is created, sizes it from the fragment arguments and starts
 * loading a single ad, then passes resume, pause and destroy on to it so the ad follows the
 * fragment's lifecycle. The view exists only between onCreateView and onDestroy, which is why each
 * lifecycle step checks it for null.
 */
package com.sybemex.forecastsdk.ui.ads;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * One ad slot of a forecast page. Arguments: "unit" (the ad unit id), "size" (the size name) and
 * "forceBanner" (always a banner).
 */
public class AdFragment extends Fragment {
    private AdView adView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        adView = new AdView(getActivity());
        // forceBanner wins over any size name; a missing boolean reads as false, so only an
        // explicit true forces BANNER.
        adView.setAdSize(args.getBoolean("forceBanner") ? AdSize.BANNER : sizeFor(args.getString("size")));
        adView.setAdUnitId(args.getString("unit"));
        adView.loadAd(new AdRequest.Builder().build());
        return adView;
    }

    /**
     * Matching ignores case, so "MREC" and "Box" both give MEDIUM_RECTANGLE; a null or unknown
     * name falls through to BANNER.
     */
    static AdSize sizeFor(String size) {
        if ("medium".equalsIgnoreCase(size) || "mrec".equalsIgnoreCase(size) || "box".equalsIgnoreCase(size)) return AdSize.MEDIUM_RECTANGLE;
        if ("large".equalsIgnoreCase(size)) return AdSize.LARGE_BANNER;
        if ("leaderboard".equalsIgnoreCase(size)) return AdSize.LEADERBOARD;
        return AdSize.BANNER;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) adView.resume();
    }

    @Override
    public void onPause() {
        // The ad is paused before the fragment's own pause runs, the reverse of the order in
        // onResume.
        if (adView != null) adView.pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (adView != null) adView.destroy();
        adView = null;
        super.onDestroy();
    }
}
