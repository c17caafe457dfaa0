/*
 * Refreshes RSS feeds stored in a content provider and keeps their items in sync, at most once
 * every five minutes. refresh checks that the app config has feeds and that the throttle has
 * expired, then starts the service. onHandleIntent checks the throttle again. It then downloads
 * each stored feed conditionally, using its saved etag and modified values. When new content
 * arrives, the feed's item rows are replaced and rows whose guid is gone are deleted. The saved
 * etag and modified values are then updated. The timestamp in the "settings" preferences that both
 * checks read is written only after every feed has been processed.
 */
package com.bradanor.mobilemet.services;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.bradanor.mobilemet.models.Feed;
import com.bradanor.mobilemet.models.FeedProvider;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.sybemex.forecastsdk.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

/**
 * Downloads RSS Feeds and stores the Items as rows in a content provider.
 */
public class FeedService extends IntentService {
    public FeedService() {
        // The name given to IntentService labels its worker thread; intents are handled one at a
        // time on that thread.
        super("FeedService");
    }

    /**
     * Start the feed service in a background thread to download
     * new feeds and store as rows in a content provider.
     * @param context Context for the service
     */
    public static void refresh(Context context) {
        SybeMexApplication app = SybeMexApplication.getInstance();
        if (app.config.hasFeeds()) {
            // Checking here avoids starting the service inside the throttle window. onHandleIntent
            // repeats the check, so an intent queued before another run finished is still skipped.
            if (shouldRefresh(context)) {
                context.startService(new Intent(context, FeedService.class));
            } else {
                Logger.dLog("FeedService", "Skipping refresh. Checked in last 5 minutes", context);
            }
        }
    }

    /**
     * Deletes the items of a feed whose guid is not in the given set.
     */
    protected void removeExpired(long feedId, Set<String> existingGuids) {

        // Rows are deleted one by one by _id while the cursor is iterated. An empty guid set
        // deletes every item of the feed.
        Cursor cursor = getContentResolver().query(FeedProvider.Items.CONTENT_URI,
                new String[]{"_id", "guid"},
                "feed = ?",
                new String[]{String.valueOf(feedId) },
                null);
        while ( cursor.moveToNext() ) {
            if (!existingGuids.contains(cursor.getString(1))) {
                Logger.dLog("FeedServer", String.format("Removing expired item %d with guid %s", cursor.getInt(0), cursor.getString(1)), getApplicationContext());
                getContentResolver().delete(
                        FeedProvider.Items.CONTENT_URI,
                        "_id == ?",
                        new String[]{ String.valueOf(cursor.getInt(0))}
                );
            }
        }
        cursor.close();
    }

    /**
     * Deletes all items of a feed.
     */
    protected void removeAllItems(long feedId) {

        Cursor cursor = getContentResolver().query(FeedProvider.Items.CONTENT_URI,
                new String[]{"_id", "guid"},
                "feed = ?",
                new String[]{String.valueOf(feedId) },
                null);
        // Deletes each item row of the feed by its _id, one delete per row.
        while ( cursor.moveToNext() ) {
            getContentResolver().delete(
                    FeedProvider.Items.CONTENT_URI,
                    "_id == ?",
                    new String[]{ String.valueOf(cursor.getInt(0))}
            );
        }
        cursor.close();
    }

    protected static boolean shouldRefresh(Context context) {
        SharedPreferences pref = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // A missing key reads as 0, so the first run always refreshes.
        long lastUpdate = pref.getLong("FeedService.LastUpdate", 0);
        // The elapsed time must be strictly over 300000 ms; last update at 10:00:00 and now
        // 10:04:59 gives 299000, so no refresh.
        return (System.currentTimeMillis() - lastUpdate) > 5 * 60 * 1000;
    }

    protected void setLastUpdate() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("settings", Context.MODE_PRIVATE );
        SharedPreferences.Editor edit = pref.edit();
        edit.putLong("FeedService.LastUpdate", System.currentTimeMillis());
        // commit writes synchronously, so the timestamp is stored before the worker finishes this
        // intent.
        edit.commit();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (!shouldRefresh(getApplicationContext())) {
            Logger.dLog("FeedService", "Skipping refresh. Checked in last 5 minutes", getApplicationContext());
            return;
        }

        Logger.dLog("FeedService", "Updating Feeds", getApplicationContext());

        // Column indexes used below: 0 is _id, 1 is url, 2 is etag and 3 is modified.
        String [] PROJECTION = new String[] {
                "_id",
                "url",
                "etag",
                "modified"
        };

        // Formats guids and item dates as UTC "yyyy-MM-dd HH:mm:ss", so stored dates do not depend
        // on the device time zone.
        SimpleDateFormat dbDf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        dbDf.setTimeZone(TimeZone.getTimeZone("UTC"));

        Cursor cursor = getContentResolver().query(FeedProvider.Feeds.CONTENT_URI, PROJECTION, null, null, null);
        while (cursor.moveToNext()) {
            int column = 0;

            String etag = cursor.getString(2);
            String modified = cursor.getString(3);
            // column is 0 here, so this reads _id; the post-increment has no later use.
            long feedId = cursor.getLong(column++);
            Logger.dLog("FeedService", String.format("Updating Feed %d: %s  (etag=%s modified=%s)", feedId, cursor.getString(1), etag, modified), getApplicationContext());

            // The saved etag and modified, either of which may be null, are passed so the download
            // can report the feed as unchanged.
            Feed.LoadResult result = Feed.download(cursor.getString(1), etag, modified, false);
            Logger.dLog("FeedService", String.format("Feed.download code %d", result.code), getApplicationContext());
            // Code 2 only logs and code 3 stores new content; any other code leaves the feed's
            // rows and saved headers untouched.
            switch (result.code) {
                case 2:
                    Logger.dLog("FeedService", String.format("Feed is up to date: %d: %s", feedId, cursor.getString(1)), getApplicationContext());
                    break;
                case 3:
                    // Existing items are replaced only when the download has items: all old rows
                    // are deleted, then every new item is inserted in one bulk call.
                    if (result.feed.items.size() > 0) {
                        removeAllItems(feedId);

                        ContentValues[] values = new ContentValues[result.feed.items.size()];
                        for (int i = 0; i < result.feed.items.size(); i++) {
                            Feed.Item feedItem = result.feed.items.get(i);
                            values[i] = new ContentValues();
                            values[i].put("guid", feedItem.getGuid(dbDf));
                            values[i].put("feed", feedId);
                            // Non-image media takes priority for the stored url, e.g. "video/mp4"
                            // stores the media url and mimetype; image media or no media stores
                            // the item's own url.
                            if (feedItem.media != null
                                && feedItem.media.mimetype != null
                                && !feedItem.media.mimetype.startsWith("image")) {
                                values[i].put("url", feedItem.media.url);
                                values[i].put("url_mimetype", feedItem.media.mimetype);
                                Logger.dLog("FeedService", String.format("%s:%s", feedItem.media.mimetype, feedItem.media.url), getApplicationContext());
                            } else {
                                values[i].put("url", feedItem.url);
                            }
                            values[i].put("icon", feedItem.getThumbnail());
                            values[i].put("title", feedItem.getTitle());
                            values[i].put("author", feedItem.author);
                            values[i].put("content", feedItem.getContent());
                            values[i].put("description", feedItem.getDescription());
                            // Items without a date are inserted with no date column value.
                            if (feedItem.date != null) {
                                values[i].put("date", dbDf.format(feedItem.date));
                            }
                        }
                        getContentResolver().bulkInsert(FeedProvider.Items.CONTENT_URI, values);
                    }

                    // Runs even when the download had no items, so earlier rows then survive only
                    // if their guid is in the returned set.
                    removeExpired(feedId, result.feed.getGuids(dbDf));

                    // Fills an etag that was never stored; the modified value is handled the same
                    // way next.
                    if (etag == null && result.etag != null) {
                        ContentValues valuesETag = new ContentValues();
                        valuesETag.put("etag", result.etag);
                        getContentResolver().update(
                                FeedProvider.Feeds.CONTENT_URI,
                                valuesETag,
                                "_id = ?",
                                new String[]{String.valueOf(feedId)});
                    }
                    if (modified == null && result.modified != null) {
                        ContentValues valuesLastUpdated = new ContentValues();
                        valuesLastUpdated.put("modified", result.modified);
                        getContentResolver().update(
                                FeedProvider.Feeds.CONTENT_URI,
                                valuesLastUpdated,
                                "_id = ?",
                                new String[]{String.valueOf(feedId)});
                    }
                    // When a stored value differs from the new one, both columns are rewritten
                    // with the new values, which may be null; e.g. stored etag "A" and new etag
                    // "B" rewrites etag and modified.
                    if ( (etag != null && !etag.equals(result.etag) )
                    ||   (modified != null && !modified.equals(result.modified)) ) {
                        ContentValues valuesLastUpdated = new ContentValues();
                        valuesLastUpdated.put("etag", result.etag);
                        valuesLastUpdated.put("modified", result.modified);
                        getContentResolver().update(
                                FeedProvider.Feeds.CONTENT_URI,
                                valuesLastUpdated,
                                "_id = ?",
                                new String[]{String.valueOf(feedId)});
                    }
                    break;
            }
        }
        cursor.close();

        // The timestamp is written only after the loop, so if an exception escapes earlier, the
        // next call refreshes again.
        setLastUpdate();
    }
}
