/*
 * Builds the tablet home screen by turning each tile in the page's HomeConfig into a child
 * fragment inside the grid, in config order, within one FragmentTransaction. Each tile type picks
 * a fragment class and packs the tile's fields into that fragment's argument Bundle. This is how
 * the child fragments learn their feed, URL, image or title. Tiles are added only on the first
 * view creation of a fresh fragment, and after that the child fragment manager keeps them. The
 * nested fragments share one image-tile layout and hand navigation to the host activity or the
 * application when tapped.
 */
package com.bradanor.mobilemet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.bradanor.mobilemet.Util.PageRequestHandler;

/**
 * Tablet home page showing a grid of tile fragments.
 */

public class TabletHomePage extends SherlockFragment {
  protected static final String TAG = "TabletHomePage";

  protected GridHomeLayout grid = null;
  /**
   * Set after the first onCreateView. Together with a null savedInstanceState, it keeps tiles from
   * being added a second time when only the view is rebuilt, for example when returning from the
   * back stack.
   */
  protected boolean created = false;

  /* XXX Generic method for forwarding activity results to child fragments */
  @Override
  public void onActivityResult(final int request, final int result, final Intent data) {
    super.onActivityResult(request, result, data);

    // Every result is passed to every child fragment, so each child has to ignore request codes it
    // did not issue.
    for (Fragment f : getChildFragmentManager().getFragments()) {
      f.onActivityResult(request, result, data);
    }
  }

  private void addFragment(
      FragmentTransaction ft,
      Class<? extends Fragment> clazz,
      Bundle args) {
    // Fragment.instantiate creates the fragment by class name and attaches args as its arguments;
    // a null args leaves it with none.
    ft.add(R.id.grid, Fragment.instantiate(getActivity(), clazz.getName(), args));
  }

  private void addWebPageTile(FragmentTransaction ft, Tile t, boolean external) {
    // Both STD_WEB and STD_EXTWEB come through here, so tiles of either type must be WebTile
    // instances or this cast throws.
    WebTile wt = (WebTile) t;
    Bundle b = new Bundle();
    b.putString("url", wt.link.url);
    b.putInt("image", wt.image);

    // The two branches differ only in the fragment class; the Bundle is the same.
    if (external) {
      addFragment(ft, ExternalWebPageTileFragment.class, b);
    } else {
      addFragment(ft, WebPageTileFragment.class, b);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
                           ViewGroup container,
                           Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.tablet_homepage_layout, container, false);
    grid = (GridHomeLayout) root.findViewById(R.id.grid);

    HomeConfig config = (HomeConfig) SybeMexConfig.pageOf(this);

    Util.setupAd(this, root);

    /* XXX Only setup pages on first creation */
    if (!created && savedInstanceState == null) {
      // When the fragment is recreated from saved state, the child fragment manager restores the
      // tiles itself, so adding them here again would duplicate them.
      FragmentTransaction ft = getChildFragmentManager().beginTransaction();

      for (Tile t : config.tiles) {
        // The switch has no default, so a tile type without a case here adds no fragment.
        switch (t.type) {
          case STD_CURRENT_CONDITIONS: {
            addFragment(ft, WeatherConditionFragment.class, null);
            break;
          }

          case STD_RSS: {
            RssTile tt = (RssTile) t;
            Bundle b = new Bundle();
            b.putLong("feed", tt.feed.id);
            b.putString("caption", tt.caption);
            b.putInt("page_id", tt.pageId);
            b.putInt("placeholder_icon", tt.placeholderIcon);
            addFragment(ft, TabletFeedTile.class, b);
            break;
          }

          case STD_TWITTER: {
            TwitterTile tt = (TwitterTile) t;
            Bundle b = new Bundle();
            b.putString("twitter", tt.twitter.screenName);
            b.putString("title", tt.title);
            b.putString("text", tt.text);
            // An image id of 0 means no image, so the text-only Twitter tile is used instead.
            if (tt.image != 0) {
              b.putInt("image", tt.image);
              addFragment(ft, TabletTwitterImageTile.class, b);
            } else {
              addFragment(ft, TabletTwitterTile.class, b);
            }
            break;
          }

          case STD_MAP: {
            MapTile tt = (MapTile) t;
            Bundle b = new Bundle();
            b.putString("title", tt.title);
            addFragment(ft, WeatherMapFragment.class, b);
            break;
          }

          case STD_WEB: {
            addWebPageTile(ft, t, false);
            break;
          }

          case STD_EXTWEB: {
            addWebPageTile(ft, t, true);
            break;
          }

          case STD_MEDIA: {
            addFragment(ft, TabletMediaTile.class, null);
            break;
          }
        }
      }
      // Nothing is added until this single commit, so all tiles are attached together.
      ft.commit();
    }
    created = true;

    return root;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    grid = null;
  }

  /**
   * Base class for tile fragments using the defacto image-driven tile style.
   */
  public static class ImageTileFragment extends SherlockFragment {
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.tablet_imagetile_layout, container, false);
        return root;
    }
  }

  public static class WeatherMapFragment extends ImageTileFragment {
    /**
     * Fetched in onCreate, which runs before onCreateView, so it is set by the time the tile can
     * be tapped.
     */
    SybeMexApplication application;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);

        TextView title =  (TextView) root.findViewById(R.id.text);
        title.setText(getArguments().getString("title"));

        ImageView image =  (ImageView) root.findViewById(R.id.tile_image);
        image.setImageDrawable(getResources().getDrawable(R.drawable.device_access_view_as_grid));

        root.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            application.showMap(getSherlockActivity());
          }
        });

        return root;
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        application = SybeMexApplication.getInstance();
    }
  }

  public static class WebPageTileFragment extends ImageTileFragment {
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);

        ImageView image =  (ImageView) root.findViewById(R.id.tile_image);
        // The drawable id is the "image" value put in by addWebPageTile; CENTER_CROP fills the
        // tile and trims whatever overflows.
        image.setImageDrawable(getResources().getDrawable(getArguments().getInt("image")));
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);

        root.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            launch();
          }
        });

        return root;
    }

    /**
     * Protected, so a subclass can change what a tap opens; here the host activity must implement
     * PageRequestHandler and receives only the URL.
     */
    protected void launch() {
      PageRequestHandler ph = (PageRequestHandler) getSherlockActivity();
      Bundle b = new Bundle();
      b.putString("url", getArguments().getString("url"));
      ph.showWebPage(b);
    }
  }

}
