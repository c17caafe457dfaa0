/*
 * Shows a tablet tile inviting users to share content: a fixed share caption over an image that
 * switches the app to the user-content tab when tapped. A tap reaches tileWasTapped, which calls
 * launch. onCreateView hides the transparent overlay image, and onResume picks the image for the
 * current orientation and sets the caption.
 */
package com.bradanor.mobilemet.modules.home.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.modules.application.controllers.TabController;
import com.baynews9.baynews9plus.R;

public class UGCTileView extends ImageTileView {
    @Override
    protected void tileWasTapped()
    {
        launch();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);

       // The overlay is optional; layouts without it skip the hiding step.
       ImageView transparentImageView = view.findViewById(R.id.transparent_image_view);

       if( transparentImageView != null )
            transparentImageView.setVisibility( View.GONE );

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        if( getContext() != null )
            setImageForOrientation( getContext().getResources().getConfiguration().orientation );

        // captionView comes from the superclass; it is set to the share string on every resume,
        // whatever the tile model holds.
        if (captionView != null)
            captionView.setText(R.string.share);
    }

    protected void launch()
    {
        SybeMexApplication app = SybeMexApplication.getInstance();
        // Without a tab controller the tap does nothing and no analytics event is logged.
        if (app.tabController != null)
        {
            app.tabController.requestTab(TabController.TabType.STD_UGC);
            mFirebaseAnalytics.logEvent( "UGC_Tile_Clicked", null );
        }
    }

    @Override
    protected boolean allowsTap()
    {
        return true;
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.tablet_ugc_tile;
    }
}
