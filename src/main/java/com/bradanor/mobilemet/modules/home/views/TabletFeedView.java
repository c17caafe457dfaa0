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

/**
 * Tile for a feed showing the newest item's icon, or a placeholder bitmap when the item has none.
 * Tapping opens the article page or a categories page, depending on page_index.
 */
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
    FeedTileModel localFeedTileModel = (FeedTileModel)this.tile;
    Util.PageRequestHandler localPageRequestHandler = (Util.PageRequestHandler)getContext();
    Bundle localBundle = new Bundle();
    // A page_index of -1 means the feed has no categories page, so the article page opens instead.
    if (localFeedTileModel.page_index == -1)
    {
      localBundle.putLong("feed", localFeedTileModel.feed._id);
      localBundle.putLong("item", 1L);
      localPageRequestHandler.showArticlePage(localBundle, localFeedTileModel.getLabel());
      return;
    }
    localBundle.putLong("feed", localFeedTileModel.feed._id);
    localBundle.putInt("page_id", localFeedTileModel.page_index);
    localPageRequestHandler.showCategoriesPage(localBundle, localFeedTileModel.getLabel());
  }
  
  public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    View localView = super.onCreateView(paramLayoutInflater, paramViewGroup, paramBundle);
    this.imageview = ((ImageView)localView.findViewById(R.id.imageView));
    return localView;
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
    FeedTileModel localFeedTileModel = (FeedTileModel)this.tile;
    if (getContext() != null)
    {
      Bundle localBundle = new Bundle();
      localBundle.putString("image", localFeedTileModel.placeholder_icon);
      this.placeholderIcon = localFeedTileModel.placeholder_icon;
      // The placeholder is decoded once and cached on the tile model. onLoadFinished reuses the
      // same cached bitmap.
      Bitmap localBitmap = localFeedTileModel.bitmap;
      if (localBitmap == null)
      {
        localBitmap = Util.Json.load_bitmap_from_filepath(this.placeholderIcon, getContext());
        localFeedTileModel.bitmap = localBitmap;
      }
      // The loader id is the feed _id narrowed to int, so it must be distinct per feed within this
      // LoaderManager. initLoader reuses an existing loader with that id, so repeated resumes do
      // not restart the query.
      getLoaderManager().initLoader((int)localFeedTileModel.feed._id, null, this);
      this.imageLoaded = Boolean.valueOf(true);
      // An icon URL from an earlier load is drawn straight away. Otherwise the placeholder shows
      // until the loader delivers.
      if (this.iconUrl != null)
      {
        // Both Glide caches are skipped, so a changed image behind the same URL is fetched again
        // on every draw.
        Glide.with(getContext()).load(this.iconUrl).apply(RequestOptions.skipMemoryCacheOf(true)).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(this.imageview);
        return;
      }
      this.imageview.setImageBitmap(localBitmap);
    }
  }
  
  public Loader<Cursor> onCreateLoader(int paramInt, Bundle paramBundle)
  {
    if (!(this.tile instanceof FeedTileModel)) {
      return null;
    }
    Logger.dLog("TabletFeedTile", "onCreateLoader", getContext());
    FeedTileModel localFeedTileModel = (FeedTileModel)this.tile;
    return new CursorLoader(getContext(), FeedProvider.Items.CONTENT_URI, PROJECTION, "feed = ?", new String[] { String.valueOf(localFeedTileModel.feed._id) }, "date DESC LIMIT 1");
  }
  
  public void onLoadFinished(Loader<Cursor> paramLoader, Cursor paramCursor)
  {
    if (!(this.tile instanceof FeedTileModel)) {
      return;
    }
    if (getContext() == null) {
      return;
    }
    // captionLoaded lets only the first non-empty cursor set the image. Later deliveries are
    // ignored while this instance lives.
    if ((this.imageview == null) || (this.captionLoaded.booleanValue())) {
      return;
    }
    FeedTileModel localFeedTileModel = (FeedTileModel)this.tile;
    Bundle localBundle = new Bundle();
    localBundle.putString("image", localFeedTileModel.placeholder_icon);
    this.placeholderIcon = localFeedTileModel.placeholder_icon;
    Bitmap localBitmap = localFeedTileModel.bitmap;
    if (localBitmap == null)
    {
      localBitmap = Util.Json.load_bitmap_from_filepath(this.placeholderIcon, getContext());
      localFeedTileModel.bitmap = localBitmap;
    }
    Logger.dLog("TabletFeedTile", String.format("onLoadFinished %d", new Object[] { Long.valueOf(localFeedTileModel.feed._id) }), getContext());
    // An empty cursor leaves captionLoaded false, so a later delivery can still set the image.
    if ((paramCursor != null) && (paramCursor.moveToPosition(0)))
    {
      Logger.dLog("TabletFeedTile", String.format("onLoadFinished %d, loading caption %s, path = %s", new Object[] { Long.valueOf(localFeedTileModel.feed._id), paramCursor.getString(1), this.placeholderIcon }), getContext());
      getContext();
      String localIcon = paramCursor.getString(paramCursor.getColumnIndexOrThrow("icon"));
      if (localIcon != null)
      {
        Glide.with(getContext()).load(localIcon).apply(RequestOptions.skipMemoryCacheOf(true)).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(this.imageview);
        this.iconUrl = localIcon;
      }
      else
      {
        this.imageview.setImageBitmap(localBitmap);
      }
      this.captionLoaded = Boolean.valueOf(true);
    }
  }
  
  public void onLoaderReset(Loader<Cursor> paramLoader) {}
  
  protected boolean allowsTap()
  {
    return true;
  }
  
  protected int getLayoutId()
  {
    return R.layout.tablet_categories_tile;
  }
}
