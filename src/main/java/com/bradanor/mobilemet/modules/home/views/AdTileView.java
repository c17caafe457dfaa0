/*
 * Home tile that hosts a Google Mobile Ads banner. onCreateView makes the ad container span the
 * row's width. Each onResume builds, requests and attaches a new AdView when the tile is an
 * AdTileModel, and onPause detaches and drops it, so every resume loads a fresh ad. The request
 * carries Reveal personas and the last known location only when the revealApiKey resource is set.
 * getAdSize picks the ad size from the tablet resource flags or from the tile's own size.
 */
package com.bradanor.mobilemet.modules.home.views;

import android.content.Context;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.bradanor.mobilemet.modules.config.models.tiles.AdTileModel;
import com.bradanor.velocityweather.Utilities.LocationManager;
import com.baynews9.baynews9plus.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.google.android.gms.maps.model.LatLng;
import com.stepleaderdigital.reveal.Reveal;

import java.util.List;

public class AdTileView extends BaseTileView {

    /**
     * Non-null only between a resume that built an ad and the following pause; the null check in
     * onResume relies on this.
     */
    private AdView adView = null;
    private FrameLayout adContainer;

    public AdTileView() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View ret = super.onCreateView(inflater, container, savedInstanceState);

        // Full parent width with content height, so the container takes the height of the AdView
        // added in onResume.
        adContainer = (FrameLayout) ret.findViewById(R.id.adContainer);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        adContainer.setLayoutParams(lp);

        return ret;
    }

    @Override
    public void onResume() {

        super.onResume();

        // Tiles of any other model class get no ad and the container stays empty.
        if (this.tile instanceof AdTileModel) {

            if (adView == null) {

                AdTileModel adTile = (AdTileModel) this.tile;

                Context ctx = getContext();

                String adNetworkKey = adTile.ad.getAdNetworkKey();
                AdSize adSize = getAdSize(adTile);

                adView = new AdView(ctx);

                adView.setAdSize(adSize);
                adView.setAdUnitId(adNetworkKey);

                // The chosen ad size converted to pixels for this screen, e.g. a 50 dp banner at
                // density 3.0 gives 150 px.
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, adSize.getHeightInPixels(ctx));
                adView.setLayoutParams(lp);

                AdRequest.Builder builder = new AdRequest.Builder();

                String revealApiKey = ctx.getString(R.string.revealApiKey);
                // Without a non-empty revealApiKey resource the request goes out with neither
                // personas nor location.
                if (revealApiKey != null && revealApiKey.length() > 0) {

                    List<String> personas = Reveal.getInstance().getPersonas();
                    String personaString = TextUtils.join(",", personas);

                    Bundle data = new Bundle();
                    // Personas travel as one comma-joined string under the "reveal" key of the
                    // AdMob network extras, e.g. [a, b] becomes "a,b".
                    data.putString("reveal", personaString);

                    AdMobExtras extras = new AdMobExtras(data);
                    builder.addNetworkExtras(extras);

                    LatLng llt = LocationManager.getInstance().getLastKnownLocation(ctx);
                    if (llt != null) {

                        double latitude = llt.latitude;
                        double longitude = llt.longitude;
                        // The last known position is sent with a fixed 1000 m accuracy radius; no
                        // location is set when none is known.
                        double accuracy = 1000;

                        Location location = new Location("");
                        location.setLatitude(latitude);
                        location.setLongitude(longitude);
                        location.setAccuracy((float) accuracy);

                        builder.setLocation(location);
                    }
                }

                builder.addTestDevice("TEST_EMULATOR");
                builder.addTestDevice("5D7BE534B4C117E1D0F292BD81420B75");
                builder.addTestDevice("1003CD5BCAA149A8B454DEADCB8EADAB");
                builder.addTestDevice("DF01745A841758BAF8D404CF7543F062");

                AdRequest adRequest = builder.build();

                adView.loadAd(adRequest);

                adContainer.addView(adView);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Lets the next onResume create and load a new ad view in its place.
        adContainer.removeView(adView);
        adView = null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.tablet_ad_tile;
    }

    /**
     * Ad tiles take no taps of their own, which is why tileWasTapped is empty.
     */
    @Override
    protected boolean allowsTap() {
        return false;
    }

    @Override
    protected void tileWasTapped() {}

    /**
     * Tablets ignore the tile's size and get a 728x90 leaderboard or a 320x50 banner, per
     * adsize_leaderboard. Phones map FULL to a 300x250 medium rectangle, DOUBLE to a 320x100 large
     * banner, and STANDARD or any other value to a banner. FullRowView repeats this mapping to
     * size the row.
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
}
