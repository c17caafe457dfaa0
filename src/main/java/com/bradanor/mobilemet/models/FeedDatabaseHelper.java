/*
 * Creates the SQLite file that backs the feed provider, with two tables: one for feed sources
 * (url, etag, modified) and one for items tied to a feed by its id. When the version number rises,
 * both tables are dropped and built again.
 */
package com.bradanor.mobilemet.models;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class FeedDatabaseHelper extends SQLiteOpenHelper
{
	public FeedDatabaseHelper(Context context)
	{
		// A null cursor factory gives the default cursors. Version 1 is the only schema here, so
		// onUpgrade runs only once this number is raised.
		super(context, "feeds.db", null, 1);
	}

	@Override
	public final void onCreate(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE feeds (" +
		           "_id       INTEGER PRIMARY KEY," +
		           "url      TEXT UNIQUE, " +
		           "etag     TEXT," +
		           "modified TEXT" +
		           ");");

		db.execSQL("CREATE TABLE items (" +
		           "_id      INTEGER PRIMARY KEY," +
		           "guid     TEXT NOT NULL," +
		           "feed     INTEGER, " +
		           "date     DATETIME DEFAULT CURRENT_TIMESTAMP," +
		           "url TEXT," +
		           "icon TEXT," +
		           "title TEXT," +
		           "author TEXT," +
		           "content TEXT," +
		           "description TEXT," +
		           "category TEXT," +
		           "url_mimetype TEXT," +
		           "UNIQUE (guid,feed) ON CONFLICT IGNORE" +
		           ");");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int older, int newer)
	{
		// Nothing is migrated: every stored feed and item is lost on upgrade.
		db.execSQL("DROP TABLE IF EXISTS feeds;");
		db.execSQL("DROP TABLE IF EXISTS items;");
		this.onCreate(db);
	}
}
