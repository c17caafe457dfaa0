/*
 * Shows one feed's items in a grid and opens the item that is tapped. The feed id, page id and tab
 * title come from the fragment arguments. A CursorLoader queries the FeedProvider items for that
 * feed, and onLoadFinished and onLoaderReset swap the resulting cursor into a FeedItemAdapter.
 * onCreateView must run before onActivityCreated, because the adapter needs the grid and the image
 * loader built there; onDestroyView then destroys the loader and drops the references. A tap logs
 * an analytics event and starts either the video player or the article activity, depending on the
 * row's MIME type.
 */
package com.bradanor.mobilemet.views.rss;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.bradanor.mobilemet.Util;
import com.bradanor.mobilemet.activities.ExoVideoPlayerActivity;
import com.bradanor.mobilemet.activities.TabletArticlesActivity;
import com.bradanor.mobilemet.models.FeedProvider;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.modules.config.models.pages.CategoriesFeedModel;
import com.bradanor.mobilemet.modules.config.models.pages.CategoriesPageModel;
import com.sybemex.forecastsdk.utils.Logger;
import com.baynews9.baynews9plus.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.xtremelabs.imageutils.ImageLoader;

public class TabletCategoriesView extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener {
    protected GridView list = null;
    protected ImageLoader imageloader = null;
    protected ImageLoader.Options options = null;
    protected FeedItemAdapter adapter = null;
    protected static String TAG = "TabletCategoriesView";
    private FirebaseAnalytics analytics;

    /**
     * Column order matters: onItemClick reads the row id with getLong(0), which relies on "_id"
     * being first.
     */
    private static final String[] projection = new String[]{
            "_id", "title", "date",

            "url", "url_mimetype", "icon",
            "description"
    };

    @Override
    public void onResume() {
        Logger.dLog(TAG, String.format("onResume %s", getArguments().getLong("feed")), getContext());
        super.onResume();

        // The feed is looked up from the config again on every resume and is then dereferenced for
        // its category.
        CategoriesFeedModel feed = getFeed();

        // analytics is assigned only here, so onItemClick relies on onResume having run first.
        analytics = FirebaseAnalytics.getInstance(getActivity().getApplicationContext());
        // For a feed whose category is "Local", the event is named "RSS Feed Local: Page View".
        String tag = "RSS Feed " + feed.category + ": Page View";
        Util.logEvent(getActivity().getApplicationContext(), tag);
    }

    protected CategoriesFeedModel getFeed() {
        // A missing page_id reads as 0 and takes the by-id path. A negative id selects the first
        // CategoriesPageModel in config.pages, and if there is none, control continues to the
        // by-id lookup.
        int pageId = this.getArguments().getInt("page_id");
        if (pageId < 0) {
            // No page id: use the first categories page in the config
            for (Object obj : SybeMexApplication.getInstance().config.pages) {
                if (obj instanceof CategoriesPageModel) {
                    CategoriesPageModel cpmodel = (CategoriesPageModel) obj;
                    return cpmodel.getFeed(getArguments().getLong("feed"));
                }
            }
        }
        // The cast requires the page at pageId to be a CategoriesPageModel; any other type throws
        // ClassCastException.
        CategoriesPageModel pmodel = (CategoriesPageModel) SybeMexApplication.getInstance().config.getPage(pageId);
        CategoriesFeedModel feed = pmodel.getFeed(getArguments().getLong("feed"));

        return feed;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.tablet_categories_view, container, false);
        Util.setupAd(this, layout);

        list = (GridView) layout.findViewById(R.id.categoriesViewList);
        list.setOnItemClickListener(this);

        // Lookup the ImageLoader for the current context
        imageloader = ImageLoader.buildImageLoaderForSupportFragment(this);
        // The same Options object is passed to the adapter in onActivityCreated, so default loads
        // and memory precache requests share one scaling preference.
        options = new ImageLoader.Options();
        options.scalingPreference = ImageLoader.Options.ScalingPreference.LARGER_THAN_VIEW_OR_FULL_SIZE;
        imageloader.setDefaultOptions(options);
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Logs "oops" if an adapter survives from an earlier view; it is replaced either way.
        Logger.dLog(TAG, String.format("onActivityCreated %s", adapter == null ? "ok" : "oops"), getContext());
        super.onActivityCreated(savedInstanceState);

        CategoriesFeedModel feed = getFeed();
        // The placeholder path comes from the feed config, and whether it is used comes from the
        // R.bool.category_placeholder_images resource.
        adapter = new FeedItemAdapter(getActivity(), imageloader, options, feed.placeholder_icon, getResources().getBoolean(R.bool.category_placeholder_images));
        list.setAdapter(adapter);
        // initLoader reuses an existing loader with id 0 when the view is recreated and delivers
        // its last cursor through onLoadFinished.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onDestroyView() {
        Logger.dLog(TAG, String.format("onDestroyView %s", getArguments().getLong("feed")), getContext());
        super.onDestroyView();
        // Release the image loader
        imageloader.destroy();
        // Clearing adapter makes onLoadFinished and onLoaderReset skip the swap while no view
        // exists.
        imageloader = null;

        adapter = null;
        list = null;
    }

    @Override
    public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
        Logger.dLog(TAG, String.format("Item %d %d was clicked", position, id), getContext());
        // The item is the adapter's cursor moved to the tapped position, so the reads below come
        // from that row.
        Cursor cursor = (Cursor) listView.getItemAtPosition(position);
        String mime = cursor.getString(cursor.getColumnIndexOrThrow("url_mimetype"));
        Logger.dLog(TAG, String.format("mime: %s", mime), getContext());

        // Capture the article title and url that was clicked.
        Bundle bundle = new Bundle();
        String currentTabTitle = this.getArguments().getString("title");
        String articleURL = cursor.getString(cursor.getColumnIndexOrThrow("url"));
        String articleTitle = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        if (articleURL != null) {
            bundle.putString("url", articleURL);
        }
        if (articleTitle != null) {
            bundle.putString("title", articleTitle);
        }

        if (currentTabTitle != null) {
            // Spaces in the tab title become underscores, so "Top Stories" logs
            // "Top_Stories_Viewed". Without a title, the fixed name "RSS_Article_Viewed" is used.
            // The bundle holds only the url and title values that are non-null.
            analytics.logEvent(currentTabTitle.replace(" ", "_") + "_Viewed", bundle);
        } else {
            analytics.logEvent("RSS_Article_Viewed", bundle);
        }

        // Video items open in the player, everything else in the article view
        if (mime != null && (mime.startsWith("video/") || mime.startsWith("flv-application/"))) {
            // The url column is passed both as an extra and as the intent data, together with the
            // MIME type.
            String url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
            Uri uri = Uri.parse(cursor.getString(cursor.getColumnIndexOrThrow("url")));
            Intent intent = new Intent(getContext(), ExoVideoPlayerActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("mimetype", mime);
            intent.setDataAndType(uri, mime);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // If no activity can handle the intent, the failure is logged and the tap is
                // otherwise ignored.
                Log.i("TabletCategoriesView", "ActivityNotFoundException: " + e.getLocalizedMessage());
            }
        } else {
            // The article activity receives the feed, the row _id and the page_id nested under
            // "fragmentArgs". overridePendingTransition(0, 0) after the start suppresses the
            // transition animation.
            Bundle args = new Bundle();
            args.putLong("feed", this.getArguments().getLong("feed"));
            args.putLong("item", cursor.getLong(0));
            args.putInt("page_id", this.getArguments().getInt("page_id"));
            Intent i = new Intent(getActivity(), TabletArticlesActivity.class);
            i.putExtra("fragmentArgs", args);
            startActivity(i);
            getActivity().overridePendingTransition(0, 0);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader;
        // Selects rows whose feed column equals the argument feed id, which is bound as a string.
        loader = new CursorLoader(getActivity(), FeedProvider.Items.CONTENT_URI, projection,
                "feed = ?", new String[]{String.valueOf(getArguments().getLong("feed"))}, "");
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        Logger.dLog(TAG, String.format("onLoadFinished %d", getArguments().getLong("feed")), getContext());
        // adapter is null between onDestroyView and the next onActivityCreated, so results that
        // arrive then are not shown.
        if (adapter != null)
            adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // swapCursor does not close the old cursor, which leaves closing it to the loader.
        if (adapter != null)
            adapter.swapCursor(null);
    }
}
