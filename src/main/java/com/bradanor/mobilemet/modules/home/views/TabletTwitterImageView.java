/*
 * Shows a tablet image tile that opens the matching Twitter feed page when its model is a Twitter
 * tile. onCreateView keeps the inflated root layout so that onResume can attach the click listener
 * to it, and onResume also picks the image for the current screen orientation. The click resolves
 * the feed configuration when it happens and passes the tile title and feed id to the host
 * context.
 */
package com.bradanor.mobilemet.modules.home.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bradanor.mobilemet.Util;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.modules.config.models.TwitterConfigModel;
import com.bradanor.mobilemet.modules.config.models.tiles.TileModel;
import com.bradanor.mobilemet.modules.config.models.tiles.TwitterTileModel;
import com.bradanor.mobilemet.views.twitter.TabletTwitterView;
import com.bradanor.mobilemet.views.web.TabletWebView;
import com.baynews9.baynews9plus.R;

public class TabletTwitterImageView extends ImageTileView
{
    RelativeLayout rootLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state)
    {
        View v = super.onCreateView(inflater, container, state);
        // Must run before onResume, which attaches the click listener to this layout; a layout
        // without R.id.root_layout_image_tile leaves the field null.
        rootLayout = (RelativeLayout) v.findViewById(R.id.root_layout_image_tile);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        setImageForOrientation(getContext().getResources().getConfiguration().orientation);

        // Tiles of any other model type get no click listener from this method.
        if(tile instanceof TwitterTileModel) {
            final TwitterTileModel twitterTile = (TwitterTileModel)tile;
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The configuration is looked up on each click rather than at resume, so map
                    // entries added later are found; when the tile's feed id has no entry, the
                    // click returns without opening anything.
                    TwitterConfigModel twittercfg = SybeMexApplication.getInstance().config.twitterConfigMap.get(twitterTile.twitter.id);
                    if( twittercfg == null )
                        return;
                    TabletWebView twView = new TabletTwitterView();
                    Bundle args = new Bundle();
                    args.putString( "title", twitterTile.title );
                    args.putString( "twitter", twittercfg.id );

                    twView.setArguments(args);
                    // Handed to the host, as TabletTwitterTileView does.
                    ((Util.PageRequestHandler) getContext()).showTwitterPage(args, twitterTile.title);
                }
            });
        }
    }

    @Override
    public void setTileModel(TileModel newTile)
    {
        super.setTileModel(newTile);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.tablet_image_tile;
    }
}
