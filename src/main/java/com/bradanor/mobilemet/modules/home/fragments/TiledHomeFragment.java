/*
 * Builds the tablet home screen from the configured home page. It groups the page's tiles into
 * rows, adds each row of one or two tiles as a child row fragment inside the linear layout, and
 * gives each tile a view chosen by its type. The `created` flag allows building only on the first
 * onCreateView of an instance and is cleared in onDestroy. createView maps each tile type to a new
 * tile view instance.
 */
package com.bradanor.mobilemet.modules.home.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bradanor.mobilemet.Util;
import com.bradanor.mobilemet.modules.config.models.pages.HomePageModel;
import com.bradanor.mobilemet.modules.config.models.tiles.HomeTile;
import com.bradanor.mobilemet.modules.home.views.AdTileView;
import com.bradanor.mobilemet.modules.home.views.AlertsTileView;
import com.bradanor.mobilemet.modules.home.views.BaseTileView;
import com.bradanor.mobilemet.modules.home.views.ExternalWebPageView;
import com.bradanor.mobilemet.modules.home.views.FullRowView;
import com.bradanor.mobilemet.modules.home.views.HalfRowView;
import com.bradanor.mobilemet.modules.home.views.MasterWeatherConditionView;
import com.bradanor.mobilemet.modules.home.views.TabletArticleFeedView;
import com.bradanor.mobilemet.modules.home.views.TabletFeedView;
import com.bradanor.mobilemet.modules.home.views.TabletMediaView;
import com.bradanor.mobilemet.modules.home.views.TabletTwitterTileView;
import com.bradanor.mobilemet.modules.home.views.UGCTileView;
import com.bradanor.mobilemet.modules.home.views.WeatherMapView;
import com.bradanor.mobilemet.modules.home.views.WebPageTileView;
import com.bradanor.mobilemet.utils.config.SybeMexConfig;
import com.baynews9.baynews9plus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for displaying Tablet Home screen
 */
public class TiledHomeFragment extends Fragment {

    protected static final String TAG = "TiledHomeFragment";
    
    /**
     * Set true at the end of the first onCreateView and reset in onDestroy. While it is true,
     * onCreateView inflates the layout but adds no rows.
     */
    protected boolean created = false;
    /**
     * Every row fragment is added into this layout's id.
     */
    protected LinearLayout layout;
    private List<Fragment> fragments = new ArrayList<Fragment>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.tablet_home, container, false);

        layout = (LinearLayout) view.findViewById(R.id.linearLayout);

        SybeMexConfig.getPage(this);

        // Rows are built only once per instance. A later onCreateView before onDestroy returns a
        // fresh layout with no rows added to it.
        if (!created) {
            HomePageModel page = (HomePageModel) SybeMexConfig.getPage(this);
            // If the page is missing or has no tile list, no rows are built, but `created` is
            // still set below.
            if (page != null && page.tiles != null) {

                List<HomeTile> tiles = page.tiles;

                // Group tiles into rows: a full tile, two halves or four quarters per row; ads always end a row
                List<List<HomeTile>> rows = new ArrayList<>();
                if (tiles.size() != 0) {
                    // The first tile always opens the first row. A FULL first tile closes that row
                    // at once, so it stands alone.
                    HomeTile h = tiles.get(0);

                    List<HomeTile> rowTiles = new ArrayList<>();

                    rowTiles.add(h);
                    if (h.getSize() == HomeTile.TileSize.FULL) {
                        rows.add(rowTiles);
                        rowTiles = new ArrayList<>();
                    }

                    // A row closes based on the newest tile's size and the row's count so far.
                    // Example with FULL, HALF, HALF and four QUARTER tiles: [FULL] closes at once,
                    // the second HALF brings the count to 2 and closes [HALF, HALF], and the
                    // fourth QUARTER brings the count to 4 and closes the quarter row.
                    for (int i = 1; i < tiles.size(); i++) {
                        HomeTile t = tiles.get(i);
                        HomeTile.TileSize size = t.getSize();

                        boolean switchRow = false;
                        rowTiles.add(t);

                        if (size == HomeTile.TileSize.FULL)
                            switchRow = true;
                        if (size == HomeTile.TileSize.HALF && rowTiles.size() > 1)
                            switchRow = true;
                        if (size == HomeTile.TileSize.QUARTER && rowTiles.size() > 3)
                            switchRow = true;

                        // An ad tile closes its row whatever its size, so the next tile starts a
                        // new row.
                        if (t.getType() == HomeTile.Type.STD_ADS)
                            switchRow = true;

                        if (switchRow) {
                            rows.add(rowTiles);
                            rowTiles = new ArrayList<>();
                        }
                    }
                    // A last row that nothing closed, such as an odd last half tile.
                    if (!rowTiles.isEmpty())
                        rows.add(rowTiles);
                }

                // Each row fragment is tagged "row" plus its index in `rows`, so the tags are
                // unique within one build.
                for (int i = 0; i < rows.size(); i++) {
                    List<HomeTile> rowTiles = rows.get(i);
                    // A row with one tile is hosted by a FullRowView.
                    if (rowTiles.size() == 1) {
                        FullRowView row = new FullRowView();

                        FragmentManager fragmentManager = getChildFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.add(layout.getId(), row, "row" + i);
                        // commit only schedules the transaction, so the row gets its tile view
                        // below, before the transaction has run.
                        fragmentTransaction.commit();

                        HomeTile h = rowTiles.get(0);

                        // createView returns a new instance each time, and the tile's model is
                        // attached to it before the row receives it.
                        BaseTileView tileview = createView(h.getType());
                        tileview.setTileModel(h);

                        row.setInnerFragment(tileview, h);

                    } else if (rowTiles.size() == 2) {
                        // A row with two tiles goes to a HalfRowView, with the first tile on the
                        // left and the second on the right.
                        HalfRowView row = new HalfRowView();

                        FragmentManager fragmentManager = getChildFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.add(layout.getId(), row, "row" + i);
                        fragmentTransaction.commit();

                        HomeTile h = rowTiles.get(0);

                        BaseTileView tileview = createView(h.getType());
                        tileview.setTileModel(h);

                        row.setLeftFragment(tileview);

                        h = rowTiles.get(1);

                        tileview = createView(h.getType());
                        tileview.setTileModel(h);

                        row.setRightFragment(tileview);
                    }
                }
            }

        }
        // This is set even when nothing was built, so a missing page is not retried until
        // onDestroy resets the flag.
        created = true;
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // A configuration change only asks the existing view to redraw. The rows are not regrouped
        // or rebuilt.
        getView().invalidate();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A page view is logged on every resume, not only the first, using the application
        // context.
        Util.logPageView(this.getActivity().getApplicationContext(), this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the flag lets a later onCreateView on this instance build the rows again.
        created = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * Returns a new tile view for the given type. Any type not listed here, STD_UGC for example,
     * falls through to UGCTileView. Switching on a null type throws NullPointerException.
     */
    public BaseTileView createView(HomeTile.Type type) {
        BaseTileView view;


        switch (type) {
            case STD_TWITTER:
                view = new TabletTwitterTileView();
                break;
            case STD_ALERTS:
                view = new AlertsTileView();
                break;
            case STD_FORECAST:
                view = new MasterWeatherConditionView();
                break;
            case STD_EXTWEB:
                view = new ExternalWebPageView();
                break;
            case STD_MAP:
                view = new WeatherMapView();
                break;
            case STD_MEDIA:
                view = new TabletMediaView();
                break;
            case STD_WEB:
                view = new WebPageTileView();
                break;
            case STD_RSS:
                view = new TabletFeedView();
                break;
            case STD_RSS_ARTICLE:
                view = new TabletArticleFeedView();
                break;
            case STD_ADS:
                view = new AdTileView();
                break;

            default:
                view = new UGCTileView();
                break;
        }


        return view;
    }
}
