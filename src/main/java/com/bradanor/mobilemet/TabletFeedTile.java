/*
 * Shows one home-screen tile for a feed. The caption comes from the fragment's arguments, while
 * the title and image come from the newest row of that feed, read by a CursorLoader that starts
 * once the activity exists. The image loader shows the placeholder icon first and swaps in the
 * row's icon when it arrives. A tap plays a shrink animation, and when it ends the host activity
 * (which must implement PageRequestHandler) is asked to open the categories page for the same feed
 * and page id. Views and the image loader are released in onDestroyView.
 */
package com.bradanor.mobilemet;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.bradanor.mobilemet.Util.PageRequestHandler;
import com.xtremelabs.imageutils.ImageLoader;
import com.xtremelabs.imageutils.ImageLoader.Options;

/**
 * A tablet-style feed tile fragment.
 */
public class TabletFeedTile extends SherlockFragment implements LoaderCallbacks<Cursor> {
  protected static final String TAG = "TabletFeedTile";
  /**
   * Column order matters, because onLoadFinished reads the title at index 1 and the icon at index
   * 2 instead of looking columns up by name.
   */
  private static final String[] projection = new String[] {
    "_id",
    "title",
    "icon",
    "description"
  };

  protected TextView title = null;
  protected ImageView imageview = null;
  protected ImageLoader imageloader = null;
  protected Options options = null;
  protected View root = null;

  @Override
  public void onResume() {
    Log.d(TAG, String.format(
        "onResume %d", getArguments().getLong("feed")));
    super.onResume();
  }

  @Override
  public View onCreateView(final LayoutInflater inflater,
                           final ViewGroup container,
                           final Bundle state) {
    root = inflater.inflate(R.layout.tablet_feedtile_layout, container, false);

    // Shrinks the tile to 75% in both axes around its own centre (pivot 0.5, 0.5); for example, a
    // 200-pixel-wide tile ends 150 pixels wide after the 300 ms run.
    final ScaleAnimation scale = new ScaleAnimation(
        1.0f, 0.75f, 1.0f, 0.75f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    scale.setInterpolator(new AccelerateDecelerateInterpolator());
    scale.setDuration(300);
    scale.setAnimationListener(new AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        // Navigation waits for the end of the animation so the shrink is seen first; this cast
        // throws ClassCastException if the host activity does not implement PageRequestHandler.
        PageRequestHandler ph = (PageRequestHandler) getSherlockActivity();
        Bundle b = new Bundle();
        b.putLong("feed", getArguments().getLong("feed"));
        b.putInt("page_id", getArguments().getInt("page_id"));
        ph.showCategoriesPage(b);
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }
    });
    root.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        v.startAnimation(scale);
      }
    });
    title = (TextView) root.findViewById(R.id.title);
    imageview = (ImageView) root.findViewById(R.id.imageview);

    TextView caption = ((TextView) root.findViewById(R.id.vertical_text));
    caption.setText(getArguments().getString("caption"));

    int placeholderIcon = getArguments().getInt("placeholder_icon");
    imageloader = ImageLoader.buildImageLoaderForSupportFragment(this);
    options = new Options();
    options.placeholderImageResourceId = placeholderIcon;
    options.scalingPreference = Options.ScalingPreference.LARGER_THAN_VIEW_OR_FULL_SIZE;
    imageloader.setDefaultOptions(options);
    // The placeholder appears at once and stays until onLoadFinished finds a row and loads that
    // row's icon over it.
    imageloader.loadImageFromResource(imageview, placeholderIcon);

    return root;
  }

  @Override
  public void onActivityCreated(Bundle state) {
    super.onActivityCreated(state);
    // This runs after onCreateView, so the loader callbacks find title, imageview and imageloader
    // already set.
    getLoaderManager().initLoader(0, null, this);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // The loader is built per view in onCreateView, so it is destroyed with the view and built
    // again on the next onCreateView.
    imageloader.destroy();
    imageloader = null;
    title = null;
    imageview = null;
  }

  @Override
  public Loader<Cursor> onCreateLoader(final int id, final Bundle bundle) {
    Log.d(TAG, "onCreateLoader");
    return new CursorLoader(
        getActivity(),
        FeedContract.CONTENT_URI,
        TabletFeedTile.projection,      // projection
        "feed = ?", // selection
        new String[] { String.valueOf(getArguments().getLong("feed")) },    // selection args
        "date DESC LIMIT 1");    // sort order
  }

  @Override
  public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
    Log.d(TAG, String.format("onLoadFinished %d", getArguments().getLong("feed")));
    // An empty result leaves the placeholder image and the layout's title text unchanged.
    if (cursor != null && cursor.moveToPosition(0)) {
      title.setText(cursor.getString(1));
      imageloader.loadImage(imageview, cursor.getString(2));
    }
  }

  @Override
  public void onLoaderReset(final Loader<Cursor> loader) {
    // The view may already be destroyed when the loader resets, hence the null check.
    if (title != null) {
      title.setText("");
    }
  }
}
