/*
 * Image tile that opens a web page inside the app when tapped. It reuses ImageTileView's display,
 * hides the forecast transparency overlay and sets the orientation-specific image on each resume.
 * launch reads the URL and label from a WebViewTileModel, asks the hosting Context to show the
 * page and logs a click event named after the label.
 */
package com.bradanor.mobilemet.modules.home.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bradanor.mobilemet.Util;
import com.bradanor.mobilemet.modules.config.models.tiles.WebViewTileModel;
import com.baynews9.baynews9plus.R;

public class WebPageTileView extends ImageTileView {
    @Override
    protected int getLayoutId() {
        return R.layout.tablet_image_tile;
    }

    @Override
    protected boolean allowsTap() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // web tiles don't show the forecast transparency view
        ImageView forecastTransparencyView = (ImageView)v.findViewById(R.id.transparent_image_view);
        // The inflated layout may not contain the overlay, so it is hidden only when found.
        if (forecastTransparencyView != null)
            forecastTransparencyView.setVisibility(View.GONE);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // getContext() is null while the fragment is detached, and then no image is set.
        if (getContext() != null)
            setImageForOrientation(getContext().getResources().getConfiguration().orientation);
    }

    @Override
    protected void tileWasTapped() {
        launch();
    }

    protected void launch() {
        // A tile that is not a WebViewTileModel, or a detached fragment, makes the tap do nothing.
        if (! (tile instanceof WebViewTileModel)) return;
        if (getContext() == null) return;

        // The hosting Context must implement Util.PageRequestHandler; otherwise this cast throws
        // ClassCastException.
        Util.PageRequestHandler requestHandler = (Util.PageRequestHandler)getContext();
        WebViewTileModel webViewTile = (WebViewTileModel)tile;

        Bundle page = new Bundle();
        page.putString("url", webViewTile.www.url);
        Bundle joParams = new Bundle();
        // Analytics gets URLs longer than 100 characters cut to their first 100; the page gets the
        // whole URL.
        if (webViewTile.www.url != null && webViewTile.www.url.length() > 100)
            joParams.putString("url",webViewTile.www.url.substring(0,100));
        else
            joParams.putString("url", webViewTile.www.url);

        requestHandler.showWebPage(page, webViewTile.getLabel());


        //Firebase
        if (webViewTile.getLabel() != null) {
            // The event name is the label with spaces changed to underscores, so the label
            // "Traffic Cams" logs "Traffic_Cams_clicked"; other characters pass through unchanged.
            mFirebaseAnalytics.logEvent(webViewTile.getLabel().replace(" ", "_") + "_clicked", joParams);
        } else {
            mFirebaseAnalytics.logEvent("Web_Tile_Clicked", joParams);
        }

    }
}
