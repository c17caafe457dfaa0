/*
 * Tile for an article feed that shows the icon of the feed's newest item. onResume starts a
 * CursorLoader over FeedProvider.Items keyed by feed id. onLoadFinished loads the row's icon with
 * Glide, or the tile's placeholder icon when the row has none. An icon URL from an earlier load is
 * remembered and shown again on later resumes. Tapping opens the article page for the feed.
 */
package com.bradanor.mobilemet.modules.home.views;

import android.app.Activity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradanor.mobilemet.Util;
import com.bradanor.mobilemet.models.FeedProvider;
import com.bradanor.mobilemet.modules.config.models.tiles.ArticleFeedTileModel;
import com.sybemex.forecastsdk.utils.Logger;
import com.baynews9.baynews9plus.R;
import com.bumptech.glide.Glide;
import com.xtremelabs.imageutils.ImageLoader;

public class TabletArticleFeedView
  extends BaseTileView
  implements LoaderManager.LoaderCallbacks<Cursor>
{
  protected static final String TAG = "Tablet`";
  protected TextView details = null;
  protected ImageView imageview = null;
  protected ImageLoader imageloader = null;
  protected ImageLoader.Options options = null;
  /**
   * Column order matters: onLoadFinished reads index 1 (title) for its log line and finds the icon
   * column by name.
   */
  private static final String[] PROJECTION = { "_id", "title", "icon", "description" };
  private String placeholderIcon = null;
  /**
   * Remembered from the last row with an icon, so a resume can show it without waiting for the
   * loader.
   */
  private String iconUrl = null;
  private Boolean imageLoaded = Boolean.valueOf(false);
  private Boolean captionLoaded = Boolean.valueOf(false);
  
  protected void tileWasTapped()
  {
    // Any other tile type ignores taps.
    if (!(this.tile instanceof ArticleFeedTileModel)) {
      return;
    }
    ArticleFeedTileModel articleFeedTile = (ArticleFeedTileModel)this.tile;
    // The hosting context must implement Util.PageRequestHandler; otherwise this cast throws
    // ClassCastException.
    Util.PageRequestHandler handler = (Util.PageRequestHandler)getContext();
    Bundle args = new Bundle();
    args.putLong("feed", articleFeedTile.feed._id);
    args.putLong("item", 1L);
    handler.showArticlePage(args, articleFeedTile.getLabel());
  }
  
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = super.onCreateView(inflater, container, savedInstanceState);
    this.imageview = ((ImageView)view.findViewById(R.id.imageView));
    return view;
  }
  
  public void onResume()
  {
    super.onResume();
    if (!(this.tile instanceof ArticleFeedTileModel)) {
      return;
    }
    if (getContext() == null) {
      return;
    }
    ArticleFeedTileModel articleFeedTile = (ArticleFeedTileModel)this.tile;
    // Set before the loader starts; onLoadFinished falls back to it when the newest row has no
    // icon.
    this.placeholderIcon = articleFeedTile.placeholder_icon;
    // As in TabletFeedView, one loader per feed id; initLoader reuses it on later resumes.
    getLoaderManager().initLoader((int)articleFeedTile.feed._id, null, this);
    // On the first resume no icon URL is known yet, so the image waits for onLoadFinished.
    if ((this.iconUrl == null) || (this.imageview == null)) {
      return;
    }
    if ((getContext() instanceof Activity)) {
      getContext();
    }
    this.imageLoaded = Boolean.valueOf(true);
    if (this.iconUrl != null) {
      Glide.with(getContext()).load(this.iconUrl).into(this.imageview);
    }
  }
  
  public Loader<Cursor> onCreateLoader(int id, Bundle args)
  {
    if (!(this.tile instanceof ArticleFeedTileModel)) {
      return null;
    }
    ArticleFeedTileModel articleFeedTile = (ArticleFeedTileModel)this.tile;
    // The sort clause carries the limit, so at most one row comes back: the feed's newest item by
    // date. The feed id is bound as a selection argument.
    return new CursorLoader(getContext(), FeedProvider.Items.CONTENT_URI, PROJECTION, "feed = ?", new String[] { String.valueOf(articleFeedTile.feed._id) }, "date DESC LIMIT 1");
  }
  
  public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
  {
    if (!(this.tile instanceof ArticleFeedTileModel)) {
      return;
    }
    if (getContext() == null) {
      return;
    }
    if (this.imageview == null) {
      return;
    }
    ArticleFeedTileModel articleFeedTile = (ArticleFeedTileModel)this.tile;
    // An empty cursor leaves the image as it was.
    if ((cursor != null) && (cursor.moveToPosition(0)))
    {
      // cursor.getString(1) is the title column, per PROJECTION.
      Logger.dLog("Tablet`", String.format("onLoadFinished %d, loading caption %s, path = %s", new Object[] { Long.valueOf(articleFeedTile.feed._id), cursor.getString(1), this.placeholderIcon }), getContext());
      getContext();
      String icon = cursor.getString(cursor.getColumnIndexOrThrow("icon"));
      if (icon != null)
      {
        Glide.with(getContext()).load(icon).into(this.imageview);
        this.iconUrl = icon;
        return;
      }
      // A row without an icon shows the placeholder but leaves iconUrl unchanged, so the next
      // resume still shows any earlier icon URL.
      Glide.with(getContext()).load(this.placeholderIcon).into(this.imageview);
    }
  }
  
  public void onLoaderReset(Loader<Cursor> loader) {}
  
  protected boolean allowsTap()
  {
    return true;
  }
  
  protected int getLayoutId()
  {
    return R.layout.tablet_categories_tile;
  }
}
