/*
 * Shows a tablet tile for a Twitter feed, with the tile's text as a caption over its image, and
 * opens the feed page through the host when tapped. A tap reaches tileWasTapped, which calls
 * launch. launch resolves the feed's configuration, logs an analytics event and hands a title and
 * feed id to the host, which must implement Util.PageRequestHandler. onCreateView finds the
 * caption and hides the transparent overlay image, and onResume fills the caption and picks the
 * image for the current orientation.
 */
package com.bradanor.mobilemet.modules.home.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradanor.mobilemet.Util;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.modules.config.models.TwitterConfigModel;
import com.bradanor.mobilemet.modules.config.models.tiles.TwitterTileModel;
import com.bradanor.mobilemet.views.twitter.TabletTwitterView;
import com.bradanor.mobilemet.views.web.TabletWebView;
import com.baynews9.baynews9plus.R;

public class TabletTwitterTileView extends ImageTileView
{
    protected static String TAG = "TabletTwitterTile";

    TextView captionText;

    @Override
    protected void tileWasTapped()
    {
        launch();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        captionText = view.findViewById(R.id.txtCaption);
        // The overlay is optional; layouts without it skip the hiding step.
        ImageView transparentImageView = view.findViewById(R.id.transparent_image_view);
        if( transparentImageView != null )
            transparentImageView.setVisibility( View.GONE );
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The caption is refreshed on every resume, so it follows the tile model held at that
        // moment; other model types leave the caption as it was.
        if(tile instanceof TwitterTileModel) {
            TwitterTileModel twitterTile = (TwitterTileModel)tile;
            if( captionText != null )
                captionText.setText(twitterTile.text);
        }

        // The orientation lookup needs a context, so it is skipped when none is available.
        if( getContext() != null )
            setImageForOrientation( getContext().getResources().getConfiguration().orientation );
    }

    protected void launch()
    {
        if(tile instanceof TwitterTileModel)
        {
            TwitterTileModel twitterTile = (TwitterTileModel)tile;
            TwitterConfigModel twittercfg =
                    SybeMexApplication.getInstance().config.twitterConfigMap.get(twitterTile.twitter.id);
            // Both a configuration entry for the feed id and a context are required; without
            // either, the tap is dropped and no analytics event is logged.
            if( twittercfg != null && getContext() != null )
            {
                TabletWebView twView = new TabletTwitterView();
                Bundle args = new Bundle();
                args.putString( "title", twitterTile.title );
                args.putString( "twitter", twittercfg.id );

                twView.setArguments(args);
                // Throws ClassCastException when the context does not implement
                // Util.PageRequestHandler.
                Util.PageRequestHandler handler = (Util.PageRequestHandler) getContext();
                mFirebaseAnalytics.logEvent( "Twitter_Tile_Clicked", null );
                handler.showTwitterPage( args, twitterTile.title );
            }
        }
    }

    @Override
    protected boolean allowsTap() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.tablet_twitter_tile;
    }
}
