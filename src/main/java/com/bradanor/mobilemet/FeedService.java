/*
 * Refreshes stored feeds in the background. refresh() starts this IntentService when the app
 * config is enabled and no pass was recorded in the last five minutes; onHandleIntent checks the
 * time again, then walks every row of the feeds table through the content resolver, fetching each
 * feed's url with its stored etag and modified values. When the fetch reports new content it
 * bulk-inserts the items, deletes stored items whose guid is no longer in the feed and saves
 * changed etag/modified values. The time of the pass is written to the "settings" preferences only
 * after all feeds are handled.
 */
package com.bradanor.mobilemet;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

public class FeedService extends IntentService {
	
	public FeedService() {
		super("FeedService");
	}

	/**
	 * The five-minute check runs here to avoid starting the service, and again in onHandleIntent
	 * because intents queued before the first pass ends would otherwise each run a full pass.
	 */
	public static void refresh(Context context) {
		if (SybeMexApplication.getInstance().config.isEnabled()) {
			if (shouldRefresh(context)) {
				Intent intent = new Intent(context, FeedService.class);
				context.startService(intent);                
			} else {
                Log.d("FeedService", "Skipping refresh. Checked in last 5 minutes");
			}
		}		
	}
	
	/**
	 * Deletes the items of one feed whose guid is not in activeIds, one delete by _id per row
	 * while iterating the query cursor.
	 */
	protected void removeExpired(long feedId, Set<String> activeIds) {
		String[] projection = {"_id", "guid"};
		String selection = "feed = ?";
		String[] selectionArgs = {String.valueOf(feedId)};
		Cursor c = this.getContentResolver().query(FeedContract.CONTENT_URI, projection, selection, selectionArgs, null);
		while (c.moveToNext()) {
			// Column 1 is guid and column 0 is _id, following the projection order.
			if (!activeIds.contains(c.getString(1))) {
				Log.d("FeedServer",
						String.format("Removing expired item %d with guid %s",
								c.getInt(0),
								c.getString(1)));
				selection = "_id == ?";
				selectionArgs = new String[] { String.valueOf(c.getInt(0)) };
				this.getContentResolver().delete(FeedContract.CONTENT_URI, selection, selectionArgs);
			}
		}
		c.close();		
	}

	protected static boolean shouldRefresh(Context context) {
        // check if we've checked recently (less than 5 minutes ago)
		SharedPreferences settings = context.getSharedPreferences("settings", MODE_PRIVATE);
		long lastCheckTicks = settings.getLong("FeedService.LastUpdate", 0);
		// Compares against 300000 ms; a missing key reads as 0, so the first run refreshes. With
		// the last pass 4 minutes ago the difference is 240000, not greater, so the refresh is
		// skipped.
		return (System.currentTimeMillis() - lastCheckTicks) > (5*60000);			
	}

	protected void setLastUpdate() {
		SharedPreferences settings = getApplicationContext().getSharedPreferences("settings", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong("FeedService.LastUpdate", System.currentTimeMillis());
		// commit writes synchronously, so the stored time is in place before onHandleIntent
		// returns.
		editor.commit();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
        // check if we've checked recently (less than 5 minutes ago)
		if (!shouldRefresh(getApplicationContext())) {
			Log.d("FeedService", "Skipping refresh. Checked in last 5 minutes");
		}
		else {
			Log.d("FeedService", "Updating Feeds");
			
			String[] projection = new String [] { "_id", "url", "etag", "modified" };
			// Formats as "yyyy-MM-dd HH:mm:ss" in UTC; the same formatter is passed to item.getId
			// and to getItemIds, so both sides of the expiry check are built with one format.
			SimpleDateFormat httpDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			httpDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

			// for each feed in the database, update it
			Cursor feeds = getContentResolver().query(FeedsContract.CONTENT_URI, projection, null, null, null);
			while (feeds.moveToNext()) {
				String etag = feeds.getString(2);
				String lastModified = feeds.getString(3);
				long feedId = feeds.getLong(0);			
				Log.d("FeedService", String.format("Updating Feed %d: %s  (etag=%s modified=%s)", feedId, feeds.getString(1), etag, lastModified));
				// Column indexes follow the projection: 0 _id, 1 url, 2 etag, 3 modified.
				FetchResult response = Feed.fetchFeed(feeds.getString(1), etag, lastModified, false);
				Log.d("FeedService", String.format("Feed.download code %d", response.status));
				switch (response.status)
				{
				// Status 2 is logged as up to date and nothing is written; statuses other than 2
				// and 3 are only logged above.
				case 2:
					Log.d("FeedService", String.format("Feed is up to date: %d: %s", feedId, feeds.getString(1)));
					break;      
				case 3:
					// An empty item list skips the insert but still runs removeExpired below.
					if (response.feed.items.size() > 0) {
						ContentValues[] values = new ContentValues[response.feed.items.size()];
						for (int i=0; i<response.feed.items.size(); ++i) {
							Feed.Item item = response.feed.items.get(i);
							values [i] = new ContentValues();
							values [i].put("guid", item.getId(httpDateFormat));
							values [i].put("feed", feedId);
				            // A thumbnail whose mimetype does not start with "image" replaces the
				            // item link as url and records its mimetype; image thumbnails and
				            // items without one use item.link.
				            if (item.mediaThumbnail != null && item.mediaThumbnail.mimeType != null && !item.mediaThumbnail.mimeType.startsWith("image")) {
				            	values [i].put("url", item.mediaThumbnail.url);
				            	values [i].put("url_mimetype", item.mediaThumbnail.mimeType);
				            	Log.d("FeedService", String.format("%s:%s", item.mediaThumbnail.mimeType, item.mediaThumbnail.url));
				            }
				            else {				    
				            	values[i].put("url", item.link);
				            }
							values[i].put("icon", item.getImageUrl());
							values[i].put("title", item.getTitle());
							values[i].put("author", item.author);
							values[i].put("content", item.getFullContent());
							values[i].put("description", item.getPlainDescription());
							// The date column stays absent when the item has no pubDate.
							if (item.pubDate != null) 
								values[i].put("date", httpDateFormat.format(item.pubDate));
						}
						getContentResolver().bulkInsert(FeedContract.CONTENT_URI, values); 
					}
					// remove feed items no longer active
					removeExpired(feedId, response.feed.getItemIds(httpDateFormat));
					
					// update etag/modified parameters
					if (!TextUtils.equals(etag, response.etag) 
							|| !TextUtils.equals(lastModified, response.modified)) 
					{
						ContentValues values = new ContentValues();
						values.put("etag", response.etag);
						values.put("modified", response.modified);                    
						// Written only when a validator changed, keyed by this feed's _id, so the
						// next fetch sends the new values.
						getContentResolver().update(FeedsContract.CONTENT_URI, values, "_id = ?", new String[] {String.valueOf(feedId)});
					}
					break;
				}
			}
			feeds.close();
			// Stored after the loop, so the five-minute window starts at the end of a full pass.
			setLastUpdate();
		}
	}
}
