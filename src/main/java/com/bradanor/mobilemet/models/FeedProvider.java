/*
 * Exposes the helper's two tables through the "feeds" and "items" paths under a single authority.
 * Each CRUD method maps the URI through the UriMatcher to code 1 (feeds) or 2 (items), runs the
 * operation on the helper's database and notifies observers of the root URI. query registers each
 * cursor it returns on that same root URI, so a change to either table refreshes every open
 * cursor. The helper is created in onCreate, so the other methods depend on it having run first.
 */
package com.bradanor.mobilemet.models;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.sybemex.forecastsdk.controllers.ApplicationContextManager;
import com.sybemex.forecastsdk.utils.Logger;

public class FeedProvider extends ContentProvider {
	/**
	 * Set in onCreate. Each operation opens its database through it.
	 */
	private FeedDatabaseHelper dbHelper;

	// Tables
	public static class Feeds {
		public static final String _ID = "_id";
		public static final String URL = "url";
		public static final String ETAG = "etag";
		public static final String MODIFIED = "modified";
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ authority + "/feeds");
	}

	public static class Items {
		public static final String _ID = "_id";
		public static final String GUID = "guid";
		public static final String FEED = "feed";
		public static final String DATE = "date";
		public static final String URL = "url";
		public static final String ICON = "icon";
		public static final String TITLE = "title";
		public static final String AUTHOR = "author";
		public static final String CONTENT = "content";
		public static final String DESCRIPTION = "description";
		public static final String CATEGORY = "category";
		public static final String URL_MIMETYPE = "url_mimetype";
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ authority + "/items");
	}

	/**
	 * Used to build every content URI and every matcher entry, so all of them share the same
	 * authority.
	 */
	private static String authority = "com.baynews9.baynews9plus.feedprovider";
	private static final UriMatcher uriMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);
	public static final Uri CONTENT_OBSERVER_URI = Uri.parse("content://"
			+ authority);

	static {
		// Only the exact paths are registered, so a URI with an id appended (for example
		// .../items/5) gives NO_MATCH, and each switch below treats it as unknown.
		uriMatcher.addURI(authority, "feeds", 1);
		uriMatcher.addURI(authority, "items", 2);
	}

	@Override
	public boolean onCreate() {
		this.dbHelper = new FeedDatabaseHelper(getContext());
		return true;
	}

	/**
	 * Reuses the helper's onCreate to rebuild the tables after dropping them, which removes all
	 * rows from both tables.
	 */
	public void clearDatabase() {
		final FeedDatabaseHelper dbHelper = this.dbHelper;
		final SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		db.execSQL("DROP TABLE IF EXISTS feeds;");
		db.execSQL("DROP TABLE IF EXISTS items;");
		dbHelper.onCreate(db);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {

		int count = 0;
		// An unmatched URI leaves count at 0, but observers are still notified below.
		switch (uriMatcher.match(uri)) {
		case 1:
			count = this.dbHelper.getWritableDatabase().update("feeds", values,
					selection, selectionArgs);
			break;

		case 2:
			count = this.dbHelper.getWritableDatabase().update("items", values,
					selection, selectionArgs);
			break;
		}

		this.getContext().getContentResolver()
				.notifyChange(CONTENT_OBSERVER_URI, null);
		return count;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri ret = null;
		long rowId;
		switch (uriMatcher.match(uri)) {
		case 1:
			rowId = this.dbHelper.getWritableDatabase().insert("feeds", null,
					values);

			ret = ContentUris.withAppendedId(Feeds.CONTENT_URI, rowId);
			if (rowId > 0)
				this.getContext().getContentResolver()
						.notifyChange(CONTENT_OBSERVER_URI, null);
			break;

		case 2:
			rowId = this.dbHelper.getWritableDatabase().insert("items", null,
					values);

			// The same pattern for items: the returned URI carries the new row id, and
			// notification depends on that id being positive.
			ret = ContentUris.withAppendedId(Items.CONTENT_URI, rowId);
			if (rowId > 0)
				this.getContext().getContentResolver()
						.notifyChange(CONTENT_OBSERVER_URI, null);
			break;
		}

		return ret;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {

		int count = 0;
		// The selection is passed straight to SQLite. A null selection deletes every row of the
		// matched table.
		switch (uriMatcher.match(uri)) {
		case 1:
			count = this.dbHelper.getWritableDatabase().delete("feeds",
					selection, selectionArgs);
			break;

		case 2:
			count = this.dbHelper.getWritableDatabase().delete("items",
					selection, selectionArgs);
			break;
		}

		this.getContext().getContentResolver()
				.notifyChange(CONTENT_OBSERVER_URI, null);
		return count;
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {

		String table;
		switch (uriMatcher.match(uri)) {
		case 1:
			table = "feeds";
			break;

		case 2:
			table = "items";
			break;

		default:
			return 0;
		}

		// All inserts run in one transaction, so observers get one notification at the end rather
		// than one per row.
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();

		int count = 0;
		try {
			db.beginTransaction();
			// Rows that insert rejects with -1 are not counted. For example, 10 feeds of which 2
			// have a url already stored give count = 8.
			for (ContentValues value : values)
				if (db.insert(table, null, value) != -1)
					count++;

			// The transaction is committed only if this line is reached before endTransaction.
			db.setTransactionSuccessful();
		} catch (SQLException e) {
		} finally {
			db.endTransaction();
		}

		Logger.dLog("FeedProvider", String.format(
				"bulkInsert %d / %d records", count, values.length),
				ApplicationContextManager.getInstance().getAppContext());

		if (count > 0)
			this.getContext().getContentResolver()
					.notifyChange(CONTENT_OBSERVER_URI, null);

		return count;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		switch (uriMatcher.match(uri)) {
		case 1:
			qb.setTables("feeds");
			break;

		case 2:
			qb.setTables("items");
			break;

		default:
			return null;
		}

		// No grouping or having clause is used. An unmatched URI has already returned null above.
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		Cursor c = qb.query(db, projection, selection, selectionArgs, null,
				null, sortOrder);

		// Every mutating method notifies this root URI, so this cursor is notified whichever table
		// changes.
		c.setNotificationUri(this.getContext().getContentResolver(),
				CONTENT_OBSERVER_URI);
		return c;
	}

	@Override
	public String getType(Uri arg0) {
		return null;
	}
}
