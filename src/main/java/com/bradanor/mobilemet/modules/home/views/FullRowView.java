/*
 * Fragment that fills one full-width home row with a single tile fragment and sets its own height.
 * setInnerFragment must supply the inner fragment and its tile before the view is created.
 * onCreateView then inflates the row, applies getHeight and places the inner fragment into the
 * row's container through a child transaction. Ad tiles get a height from their ad size, other
 * tiles one from the screen width.
 */
package com.bradanor.mobilemet.modules.home.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bradanor.mobilemet.modules.config.models.tiles.AdTileModel;
import com.bradanor.mobilemet.modules.config.models.tiles.HomeTile;
import com.baynews9.baynews9plus.R;
import com.google.android.gms.ads.AdSize;

public class FullRowView extends Fragment {

    HomeTile tile;
    Fragment innerFragment;

    public FullRowView() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view;

        view = inflater.inflate(R.layout.full_row_layout, container, false);

        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = getHeight();
        view.setLayoutParams(params);

        // Each view creation replaces the container's content with the same inner fragment; with
        // none set the row stays empty.
        FragmentManager fm = getChildFragmentManager();
        if (innerFragment != null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.fragmentContainer, innerFragment);
            ft.commit();
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public int getHeight() {

        int height;
        if (tile != null && tile.getType() == HomeTile.Type.STD_ADS) {

            // Any STD_ADS tile is expected to be an AdTileModel; another class would fail this
            // cast.
            AdTileModel adTile = (AdTileModel) tile;

            AdSize size = getAdSize(adTile);
            // Ad height in dp scaled by density plus 20 px, e.g. a 50 dp banner at density 2.0
            // gives 120 px.
            height = (int) (size.getHeight() * getActivity().getResources().getDisplayMetrics().density) + 20;

        } else {
            if (getContext() instanceof Activity) {
                Activity activity = (Activity) getContext();
                DisplayMetrics displaymetrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

                // Integer math runs left to right: a 1080 px wide screen gives 1080/2 = 540, ×3 =
                // 1620, /4 = 405, so a 515 px row. Without an Activity context a fixed 200 px is
                // used.
                int ratio = displaymetrics.widthPixels / 2 * 3 / 4;
                height = ratio + 110;
            } else {
                height = 200;
            }
        }

        return height;
    }

    /**
     * Same choice as AdTileView.getAdSize, so the row's height matches the ad the tile will load.
     */
    public AdSize getAdSize(AdTileModel adTile) {

        Resources res = getContext().getResources();

        boolean tablet = res.getBoolean(R.bool.tablet_mode);

        if (tablet) {
            boolean useLeaderboard = res.getBoolean(R.bool.adsize_leaderboard);
            if (useLeaderboard)
                return AdSize.LEADERBOARD;
            else
                return AdSize.BANNER;
        }

        if (adTile.adSize == AdTileModel.AdTileSize.FULL)
            return AdSize.MEDIUM_RECTANGLE;
        else if (adTile.adSize == AdTileModel.AdTileSize.STANDARD)
            return AdSize.BANNER;
        else if (adTile.adSize == AdTileModel.AdTileSize.DOUBLE)
            return AdSize.LARGE_BANNER;
        else
            return AdSize.BANNER;
    }

    public void setInnerFragment(Fragment fragment, HomeTile tile) {
        this.innerFragment = fragment;
        this.tile = tile;
    }
}
