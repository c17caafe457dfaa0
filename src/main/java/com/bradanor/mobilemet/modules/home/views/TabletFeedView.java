/*
 * Tile for a feed that shows the newest item's icon, or a placeholder bitmap when there is none.
 * The placeholder is decoded from its file path once and cached on the tile model's bitmap field,
 * for onResume and onLoadFinished alike. onResume starts a CursorLoader keyed by feed id and shows
 * any icon URL remembered from an earlier load, with Glide's memory and disk caches turned off.
 * After the first row is shown, captionLoaded makes later loader deliveries return early. Tapping
 * opens either the article page or a categories page, chosen by the tile's page_index.
 */
package com.bradanor.mobilemet.modules.home.views;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradanor.mobilemet.Util;
import com.bradanor.mobilemet.models.FeedProvider;
import com.bradanor.mobilemet.modules.config.models.tiles.FeedTileModel;
import com.sybemex.forecastsdk.utils.Logger;
import com.baynews9.baynews9plus.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.xtremelabs.imageutils.ImageLoader;

public class TabletFeedView
  extends BaseTileView
  implements LoaderManager.LoaderCallbacks<Cursor>
{
  protected static final String TAG = "TabletFeedTile";
  protected TextView details = null;
  protected ImageView imageview = null;
  protected ImageLoader imageloader = null;
  protected ImageLoader.Options options = null;
  private static final String[] PROJECTION = { "_id", "title", "icon", "description" };
  private String placeholderIcon = null;
  private String iconUrl = null;
  private Boolean imageLoaded = Boolean.valueOf(false);
  private Boolean captionLoaded = Boolean.valueOf(false);
  
  protected void tileWasTapped()
  {
    if (!(this.tile instanceof FeedTileModel)) {
      return;
    }
    FeedTileModel feedTile = (FeedTileModel)this.tile;
    Util.PageRequestHandler handler = (Util.PageRequestHandler)getContext();
    Bundle args = new Bundle();
    // -1 selects the article page; any other value opens a categories page at that index. Example:
    // page_index 2 passes page_id 2 to showCategoriesPage.
    if (feedTile.page_index == -1)
    {
      args.putLong("feed", feedTile.feed._id);
      args.putLong("item", 1L);
      handler.showArticlePage(args, feedTile.getLabel());
      return;
    }
    args.putLong("feed", feedTile.feed._id);
    args.putInt("page_id", feedTile.page_index);
    handler.showCategoriesPage(args, feedTile.getLabel());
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
    if (!(this.tile instanceof FeedTileModel)) {
      return;
    }
    if (getContext() == null) {
      return;
    }
    if (this.imageview == null) {
      return;
    }
    FeedTileModel feedTile = (FeedTileModel)this.tile;
    if (getContext() != null)
    {
      Bundle args = new Bundle();
      args.putString("image", feedTile.placeholder_icon);
      this.placeholderIcon = feedTile.placeholder_icon;
      Bitmap placeholderBitmap = feedTile.bitmap;
      // Decoded only when the tile has no cached bitmap, so repeat resumes and loads reuse the
      // stored one.
      if (placeholderBitmap == null)
      {
        placeholderBitmap = Util.Json.load_bitmap_from_filepath(this.placeholderIcon, getContext());
        feedTile.bitmap = placeholderBitmap;
      }
      // The loader id is the feed id cast to int; initLoader reuses an existing loader with that
      // id.
      getLoaderManager().initLoader((int)feedTile.feed._id, null, this);
      this.imageLoaded = Boolean.valueOf(true);
      // An icon URL from an earlier load takes precedence over the placeholder.
      if (this.iconUrl != null)
      {
        // Skipping the memory cache and using DiskCacheStrategy.NONE makes Glide fetch the image
        // again on each load.
        Glide.with(getContext()).load(this.iconUrl).apply(RequestOptions.skipMemoryCacheOf(true)).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(this.imageview);
        return;
      }
      this.imageview.setImageBitmap(placeholderBitmap);
    }
  }
  
  public Loader<Cursor> onCreateLoader(int id, Bundle args)
  {
    if (!(this.tile instanceof FeedTileModel)) {
      return null;
    }
    Logger.dLog("TabletFeedTile", "onCreateLoader", getContext());
    FeedTileModel feedTile = (FeedTileModel)this.tile;
    return new CursorLoader(getContext(), FeedProvider.Items.CONTENT_URI, PROJECTION, "feed = ?", new String[] { String.valueOf(feedTile.feed._id) }, "date DESC LIMIT 1");
  }
  
  public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
  {
    if (!(this.tile instanceof FeedTileModel)) {
      return;
    }
    if (getContext() == null) {
      return;
    }
    // Once a row has been shown, later deliveries for this view instance, such as after the feed's
    // data changes, leave the image alone.
    if ((this.imageview == null) || (this.captionLoaded.booleanValue())) {
      return;
    }
    FeedTileModel feedTile = (FeedTileModel)this.tile;
    Bundle args = new Bundle();
    args.putString("image", feedTile.placeholder_icon);
    this.placeholderIcon = feedTile.placeholder_icon;
    Bitmap placeholderBitmap = feedTile.bitmap;
    if (placeholderBitmap == null)
    {
      placeholderBitmap = Util.Json.load_bitmap_from_filepath(this.placeholderIcon, getContext());
      feedTile.bitmap = placeholderBitmap;
    }
    Logger.dLog("TabletFeedTile", String.format("onLoadFinished %d", new Object[] { Long.valueOf(feedTile.feed._id) }), getContext());
    // An empty cursor leaves captionLoaded false, so a later delivery can still set the image.
    if ((cursor != null) && (cursor.moveToPosition(0)))
    {
      Logger.dLog("TabletFeedTile", String.format("onLoadFinished %d, loading caption %s, path = %s", new Object[] { Long.valueOf(feedTile.feed._id), cursor.getString(1), this.placeholderIcon }), getContext());
      getContext();
      String icon = cursor.getString(cursor.getColumnIndexOrThrow("icon"));
      if (icon != null)
      {
        Glide.with(getContext()).load(icon).apply(RequestOptions.skipMemoryCacheOf(true)).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(this.imageview);
        this.iconUrl = icon;
      }
      else
      {
        // A row without an icon falls back to the cached placeholder bitmap.
        this.imageview.setImageBitmap(placeholderBitmap);
      }
      this.captionLoaded = Boolean.valueOf(true);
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
