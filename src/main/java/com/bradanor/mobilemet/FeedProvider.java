/*
 * Exposes two SQLite tables, feeds and items, through a content provider. The matcher maps the
 * paths "feeds" and "items" on one authority to codes 1 and 2, and each operation switches on that
 * code to pick the table name. The database helper is created in onCreate, and each operation asks
 * it for a database per call. Writes notify the single authority root URI, and query cursors
 * register for that same URI, so a change to either table reaches every cursor this provider
 * returned.
 */
package com.bradanor.mobilemet;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

public class FeedProvider extends ContentProvider {

	/**
	 * Unmatched URIs give NO_MATCH (-1), which falls through every switch below.
	 */
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static String authority = "com.baynews9.baynews9plus.feedprovider";
	/**
	 * Root URI for both change notifications and cursor registration, so observers of it hear
	 * about changes to both tables.
	 */
	public static final Uri CONTENT_OBSERVER_URI = Uri.parse("content://" + authority);
	
	static {
		uriMatcher.addURI(authority, "feeds", 1);
		uriMatcher.addURI(authority, "items", 2);
	}
	
	private FeedDatabaseHelper dbHelper;
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		
		// An unmatched URI leaves the count at 0 but still sends a change notification.
		int deleteCount = 0;
		switch (uriMatcher.match(uri)) {
        case 1:
        	deleteCount = dbHelper.getWritableDatabase().delete("feeds", selection, selectionArgs);
        	break;
        case 2:
        	deleteCount = dbHelper.getWritableDatabase().delete("items", selection, selectionArgs);
        	break;
		}
        getContext().getContentResolver().notifyChange(CONTENT_OBSERVER_URI, null);
        return deleteCount;
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is reported for either path.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// An unmatched URI returns null; for a matched one the notification is sent only when the
		// insert produced a positive row id.
		long rowId = -1;
		Uri rowUri = null;
        switch (uriMatcher.match(uri)) {
        case 1: 
        	rowId = dbHelper.getWritableDatabase().insert("feeds", null, values);
        	// Row URIs are built on contract URIs rather than the matched URI: FeedsContract for
        	// feeds, FeedContract for items.
        	rowUri = ContentUris.withAppendedId(FeedsContract.CONTENT_URI, rowId);
            if (rowId > 0) {
            	getContext().getContentResolver().notifyChange(CONTENT_OBSERVER_URI, null);
            }
            break;
        case 2: 
        	rowId = dbHelper.getWritableDatabase().insert("items", null, values);
        	rowUri = ContentUris.withAppendedId(FeedContract.CONTENT_URI, rowId);
            if (rowId > 0) {
            	getContext().getContentResolver().notifyChange(CONTENT_OBSERVER_URI, null);
            }
            break;
        }		
		return rowUri;
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		// Unmatched URIs return 0 before any database is opened.
		String tableName;
        switch (uriMatcher.match(uri)) {
        case 1: 
        	tableName = "feeds";
        	break;
        case 2: 
        	tableName = "items";
        	break;
        default:
        	return 0;
        }
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        int recordCount = 0;
     	try {
        	// a SQLException rolls back the whole batch
    		database.beginTransaction();
    		// Inserts returning -1 are not counted, so 10 values with 2 rejected rows log
    		// "bulkInsert 8 / 10 records" and return 8.
    		for (ContentValues value : values) {
                if (database.insert(tableName, null, value) != -1) {
                    recordCount++;
                }    
    		}
   			// Reached only when the loop finishes; endTransaction in finally commits if this mark
   			// was set and rolls back otherwise.
   			database.setTransactionSuccessful();
		} catch (SQLException e) {
		} finally {
			database.endTransaction();
		}
      	Log.d("FeedProvider", String.format("bulkInsert %d / %d records", recordCount, values.length));
        // Observers are told only when at least one row was counted.
        if (recordCount > 0) {                
        	getContext().getContentResolver().notifyChange(CONTENT_OBSERVER_URI, null);
        }
        return recordCount;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int recordCount = 0;
        switch (uriMatcher.match(uri)) {
        case 1: 
	        recordCount = dbHelper.getWritableDatabase().update("feeds", values, selection, selectionArgs);
        	break;
        case 2: 
	        recordCount = dbHelper.getWritableDatabase().update("items", values, selection, selectionArgs);
        	break;
        }        
        // Notifies even when no row matched or the URI was unmatched.
        getContext().getContentResolver().notifyChange(CONTENT_OBSERVER_URI, null);
        return recordCount;
	}

	@Override
	public boolean onCreate() {
		// Only constructs the helper; each operation gets its database through getWritableDatabase
		// or getReadableDatabase.
		dbHelper = new FeedDatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		switch (uriMatcher.match(uri)) {
		case 1:
			qb.setTables("feeds");		
			break;
		case 2:
			qb.setTables("items");		
			break;
		default:
			// Unmatched URIs return a null cursor.
			return cursor;
		}
		cursor = qb.query(dbHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
		// Ties the cursor to the root URI so the notifyChange calls in the write methods mark it
		// as changed.
		cursor.setNotificationUri(getContext().getContentResolver(), CONTENT_OBSERVER_URI);
		return cursor;
	}
}
