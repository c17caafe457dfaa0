/*
 * Image tile that switches the app to the standard alerts tab when tapped. After the base view is
 * inflated it hides the transparent overlay image. On each resume it shows the tile image for the
 * current screen orientation through ImageTileView.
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

public class AlertsTileView extends ImageTileView {

    public AlertsTileView() {
        super();
    }

    @Override
    protected void tileWasTapped() {
        launch();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Get the imageview and hide
        ImageView transparentImage = (ImageView) view.findViewById(R.id.transparent_image_view);
        // Layouts without the overlay view are tolerated and simply skip the hiding.
        if (transparentImage != null)
            transparentImage.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getContext() != null) {
            // Set the image
            int currentOrientation = getContext().getResources().getConfiguration().orientation;
            // ImageTileView reloads the bitmap from file when this orientation differs from the
            // one it last showed, so a rotation picks up the matching image.
            setImageForOrientation(currentOrientation);
        }
    }

    @Override
    protected boolean allowsTap() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.tablet_alerts_tile;
    }

    protected void launch() {

        SybeMexApplication app = SybeMexApplication.getInstance();
        // Without a tab controller the tap does nothing and no analytics event is logged.
        if (app.tabController != null) {
            app.tabController.requestTab(TabController.TabType.STD_ALERTS);
            mFirebaseAnalytics.logEvent("Alerts_Tile_Clicked", null);
        }
    }
}
