/*
 * Fragment base for home tiles. A subclass supplies its layout, tap policy and tap action. The
 * base binds the tile's label and creates a FirebaseAnalytics instance in onCreate for subclasses
 * to use.
 */
package com.bradanor.mobilemet.modules.home.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradanor.mobilemet.modules.config.models.tiles.HomeTile;
import com.bradanor.mobilemet.modules.config.models.tiles.TileModel;
import com.baynews9.baynews9plus.R;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * A tile of the tiled home page: inflates the subclass's layout, shows the tile's label and hands
 * taps to tileWasTapped when the tile allows them.
 */
public abstract class BaseTileView extends Fragment {

    protected HomeTile tile;
    protected TextView labelView;
    protected TextView captionView;
    protected FirebaseAnalytics mFirebaseAnalytics;

    /**
     * The model must be set before the view is created; otherwise the label stays as the layout
     * defines it.
     */
    public void setTileModel(HomeTile tile) {
        this.tile = tile;
    }

    public void setTileModel(TileModel tile) {
        this.tile = tile;
    }

    protected abstract int getLayoutId();

    protected abstract boolean allowsTap();

    protected abstract void tileWasTapped();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        // Both text views are optional in a layout. findViewById returns null for a missing id,
        // and the checks below allow for that.
        labelView = (TextView) view.findViewById(R.id.txtLabel);
        captionView = (TextView) view.findViewById(R.id.txtCaption);
        if (labelView != null && tile != null && tile.getLabel() != null) {
            labelView.setText(tile.getLabel());
        }
        // Tiles that refuse taps get no click listener at all, so tileWasTapped is never called
        // for them.
        if (allowsTap()) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tileWasTapped();
                }
            });
        }
        return view;
    }
}
