package com.bradanor.mobilemet.modules.home.views;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bradanor.mobilemet.Util;
import com.bradanor.mobilemet.modules.config.models.tiles.ImageTileModel;
import com.baynews9.baynews9plus.R;

/**
 * This class shows a image tile (based on BaseTileView).
 */
public class ImageTileView extends BaseTileView {
    // The image view that holds the image
    private ImageView imageView;

    // Did we load the image into the view yet
    private Boolean loaded = false;

    // The last known orientation
    private int lastOrientation = -1;

    public ImageTileView() {
        super();
    }

    @Override
    protected int getLayoutId() {
        return -1;
    }

    @Override
    protected boolean allowsTap() {
        return true;
    }

    @Override
    protected void tileWasTapped() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Get the image view
        imageView = (ImageView) view.findViewById(R.id.image_tile_view);

        return view;
    }

    /**
     * Loads and sets the image for an orientation
     * @param orientation The orientation to set
     */
    final void setImageForOrientation(int orientation) {
        // Reset here, so the load below runs on every call.
        loaded = false;

        // Check for an image view
        if (imageView == null)
            return;

        // Check for an image tile
        if (!(tile instanceof ImageTileModel))
            return;

        if (!loaded) {
            // Retrieve the correct image and set it
            ImageTileModel imageTile = (ImageTileModel)tile;
            String portrait = imageTile.image;
            String landscape = imageTile.landscape_image;
            // A bitmap cached on the tile is reused while the orientation stays the one this view
            // last showed; a new view or a rotation reads the orientation's own file again.
            Bitmap bitmap = imageTile.bitmap;

            // Any orientation other than portrait takes the landscape path.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (portrait != null) {

                    if (bitmap == null || orientation != lastOrientation) {
                        bitmap = Util.Json.load_bitmap_from_filepath(portrait, getContext());
                        imageTile.bitmap = bitmap;
                    }

                    if (bitmap != null)
                        imageView.setImageBitmap(bitmap);
                }
            } else {
                if (landscape != null) {

                    if (bitmap == null || orientation != lastOrientation) {
                        bitmap = Util.Json.load_bitmap_from_filepath(landscape, getContext());
                        imageTile.bitmap = bitmap;
                    }

                    if (bitmap != null)
                        imageView.setImageBitmap(bitmap);
                }
                else if (portrait != null) {

                    if (bitmap == null) {
                        bitmap = Util.Json.load_bitmap_from_filepath(portrait, getContext());
                        imageTile.bitmap = bitmap;
                    }

                    if (bitmap != null)
                        imageView.setImageBitmap(bitmap);
                }
            }

            // Applied even when no bitmap was set.
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            loaded = true;
        }

        lastOrientation = orientation;
    }
}
