/*
 * Opens a web tile's URL outside the app with an ACTION_VIEW intent, so whichever installed app
 * handles the link shows it, then logs an analytics event.
 */
package com.bradanor.mobilemet.modules.home.views;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.bradanor.mobilemet.modules.config.models.tiles.WebViewTileModel;

/**
 * This class opens the tile's URL in an external viewer
 *
 * Retieved from Config
 */
public class ExternalWebPageView extends WebPageTileView {
    public ExternalWebPageView() {
        super();
    }

    @Override
    protected void launch() {
        if (tile instanceof WebViewTileModel) {
            if (getContext() != null) {
                WebViewTileModel webTile = (WebViewTileModel) tile;

                // A null URL starts no activity, but the event below is still logged.
                if (webTile.www.url != null) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(webTile.www.url));
                    getContext().startActivity(i);
                }

                Bundle bundle = new Bundle();
                // URLs over 100 characters are cut for the event parameter; a 250-character link
                // is logged as its first 100 characters.
                if (webTile.www.url != null && webTile.www.url.length() > 100)
                    bundle.putString("url", webTile.www.url.substring(0, 100));
                else
                    bundle.putString("url", webTile.www.url);

                mFirebaseAnalytics.logEvent("External_Web_Tile_Clicked", bundle);
            }
        }
    }
}
