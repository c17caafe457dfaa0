/*
 * Exposes the app's preference database through a content provider with four URI routes: the
 * places collection, a single place row, the global options and the auth credentials. A static
 * UriMatcher maps each incoming URI to an integer view ID, and each method switches on that ID to
 * pick the table. A URI that matches no route makes a method return null or 0, or do nothing.
 * Inserting a place updates any existing row with the same name. Inserting auth also obtains an
 * app key and secret under a lock, and option updates notify the observers held in the list.
 */
package com.bradanor.mobilemet;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import com.bradanor.webapi.BaronWebConnector$Auth;

import java.io.IOException;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class PrefsProvider extends ContentProvider {
	
    public static final String TAG = "BaronWx:Prefs";
	
	/**
	 * The URIs below and the matcher entries are built from this value when the class initializes,
	 * so assigning it later does not change them.
	 */
	public static String AUTHORITY = "com.baynews9.baynews9plus.prefs";
	
	public static final Uri CONTENT_OBSERVER_URI = Uri.parse("content://" + AUTHORITY);

	public static final Uri PLACES_URI = Uri.parse(CONTENT_OBSERVER_URI + "/places");
	
	public static final Uri OPTIONS_URI = Uri.parse(CONTENT_OBSERVER_URI + "/options");
	
	public static final Uri AUTH_URI = Uri.parse(CONTENT_OBSERVER_URI + "/auth");
	
	/**
	 * Unregistered URIs match as NO_MATCH, which sends each method to its default handling.
	 */
	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	/**
	 * View ID for the entire collection of places
	 */
	private static final int PLACES_ID = 1;
	
	/**
	 * View ID for a single row in the collection of places
	 */
	private static final int PLACE_ROW_ID = 2;
	
	/**
	 * View ID for the global options
	 */
	private static final int OPTIONS_ID = 3;
	
	private static final int AUTH_ID = 4;
	
    static
    {
        URI_MATCHER.addURI(AUTHORITY, "places", PLACES_ID);
        // The # wildcard matches a numeric segment only, so places/7 maps to PLACE_ROW_ID while
        // places/abc matches nothing.
        URI_MATCHER.addURI(AUTHORITY, "places/#", PLACE_ROW_ID);
        URI_MATCHER.addURI(AUTHORITY, "options", OPTIONS_ID);
        URI_MATCHER.addURI(AUTHORITY, "auth", AUTH_ID);
    }

    /**
     * Default projections used by query when the caller passes null.
     */
    private static final String[] LOCS_COLUMNS = { "_id", "name", "lat", "lon", "country" };
	
	/**
	 * Besides the options columns, this list names columns of the place that the options row
	 * points to, supplied by the join in query.
	 */
	private static final String[] OPTIONS_COLUMNS = { "usemetric", "tab", "place", "name", "lat", "lon", "country", "satellite",  "product", "legends", "gpsmode" };
	
	private static final String[] AUTH_COLUMNS = { "key", "secret" };
	  
	/**
	 * Created in onCreate; every operation reaches the database through it.
	 */
	private PrefsDatabaseHelper dbHelper;
	
	/**
	 * Each entry receives dispatchChange(false) after an options update changes at least one row.
	 */
	ArrayList<ContentObserver> observers = new ArrayList<ContentObserver>();
	
	// lock used to synchronize access to the auth table
	private Object lock = new Object();
	
	/**
	 * Gets the SQLite database file name
	 */
	static String getDatabaseName() {
		return "prefs.db";
	}

	@Override
	public int delete(Uri arg0, String arg1, String[] arg2) {
		int ret = 0;
		int id = URI_MATCHER.match(arg0);
		// Only a single-row URI deletes, taking the id from its last path segment and ignoring the
		// caller's selection; places/5 removes the row with _id 5, and any other URI returns 0.
		if (id == PLACE_ROW_ID) {
			String[] whereArgs = { arg0.getLastPathSegment() };
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ret = db.delete("locs", "_id = ?", whereArgs);
		}
		return ret;
	}

	@Override
	public String getType(Uri arg0) {
		// No MIME type is reported for any URI.
		return null;
	}

	@Override
	public Uri insert(Uri arg0, ContentValues arg1) {
		Uri ret = null;
		long id = -1;
		// Only the places collection and auth URIs insert; any other URI returns null.
		switch(URI_MATCHER.match(arg0)) {
			case PLACES_ID:
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				// SQLiteDatabase.insert returns -1 instead of throwing when the row cannot be
				// added, such as on a constraint conflict.
				id = db.insert("locs", null, arg1);
				if (id == -1) {
					// Conflict insterting so query the ID
					id = queryLocId(db, arg1.getAsString("name"));
					// With no name, or no row having it, the insert is abandoned and null
					// returned.
					if (id == -1)
						break;
					// Update existing row
					String[] whereArgs = { Long.toString(id) };
					// The new values overwrite the existing row, so a repeated place name updates
					// the existing row.
					db.update("locs", arg1, "_id = ?", whereArgs);
				}
				// For example, id 12 gives PLACES_URI/12, which the matcher maps to PLACE_ROW_ID.
				ret = Uri.parse(PLACES_URI + "/" + Long.toString(id));			
				break;
			case AUTH_ID:
				ret = insertAuth(arg1);
				break;
		}
		return ret;
	}
	
	/**
	 * Returns the _id of the first auth row for this host and parentKey, or -1 when none exists;
	 * the cursor is closed on every path.
	 */
	private static long queryAuthId(SQLiteDatabase db, String host, String parentKey) {
		long ret = -1;
        Cursor cursor = null;
        try {
        	cursor = db.query("auth", new String[] { "_id" }, "host = ? and parentKey = ?", new String[] { host, parentKey }, null, null, null);
        	if(cursor != null && cursor.moveToFirst())
            	ret = cursor.getLong(0);
        } finally {
            if(cursor != null)
                cursor.close();
        }
        return ret;
	}
	
	/**
	 * Inserts a row of values into the auth table and initializes its app key and shared secret.
	 * Returns null on errors, or when the existing row already has a key.
	 */
	private Uri insertAuth(ContentValues values) {
		Uri ret = null;
		String host = values.getAsString("host");
		String parentKey = values.getAsString("parentKey");
		// Host and parentKey together locate the auth row, so if either is missing the method
		// returns null.
		if(host == null || parentKey == null)
			return null;
		// The lock serializes the insert, key check and key initialization so two callers cannot
		// both initialize the same row.
		synchronized(lock) {
			long id = -1;
			String key = null;
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// Empty placeholders let the row be created before credentials exist; an empty key
			// later marks the row as still needing initialization. The caller's ContentValues is
			// modified in place.
			values.put("key", "");
			values.put("secret", "");
			try {
				// try to add a row and allocate an ID
				id = db.insert("auth", null, values);
			} catch (SQLiteConstraintException e) {
			}
			if(id == -1) {
				// insert failed - fetch the ID if it exists
				id = queryAuthId(db, host, parentKey);
				if (id == -1)
					return null;
				String[] whereArgs = {String.valueOf(id)};
				Cursor cursor = db.query("auth", AUTH_COLUMNS, "_id = ?", whereArgs, null, null, null);
				// check if key set 
				if(cursor != null) {
					try {
						if(cursor.moveToFirst())
							key = cursor.getString(0);
					} finally {
						cursor.close();
					}
				}
				// A non-empty key means the row is already initialized, so no new key is
				// requested.
				if(key != null && key.length() > 0)
					return null;
			}
			// app key needs to be initialized 
			try {
				// initialize key
				BaronWebConnector$Auth auth = SybeMexApplication.getInstance().getBaronWebConnector().initAuth();
				values.put("key", auth.appKey);
				values.put("secret", auth.sharedSecret);
				String[] whereArgs = { String.valueOf(id)};
				// Writes host, parentKey and the new credentials onto the row created or found
				// above.
				db.update("auth", values, "_id = ?", whereArgs);
			} catch(IOException ioe) {
				Log.e(TAG, "Cannot initialize authorization key", ioe);
				return null;
			}
			// Success returns the auth collection URI, not a row URI.
			ret = AUTH_URI;
		}
		return ret;
	}
	
	/**
	 * Looks up the _id of the first locs row with this name, or -1 when name is null or unmatched.
	 */
	private static long queryLocId(SQLiteDatabase db, String name) {
		long ret = -1;
		if(name == null)
			return ret;
        Cursor cursor = null;
        try {
        	cursor = db.query("locs", new String[] { "_id" }, "name = ?", new String[] { name }, null, null, null);
        	if(cursor != null && cursor.moveToFirst())
            	ret = cursor.getLong(0);
        } finally {
            if(cursor != null)
                cursor.close();
        }
		return ret;
	}

	@Override
	public boolean onCreate() {
		Context context = getContext();
		dbHelper = new PrefsDatabaseHelper(this, context);
		Log.w(TAG, "PrefsProvider created");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor ret = null;
		int id = URI_MATCHER.match(uri);
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		switch(id) {
			case PLACE_ROW_ID:
				// No break: a single-place query adds the _id filter, which SQLiteQueryBuilder
				// ANDs with any caller selection, then falls into the places case for its table
				// and projection.
				builder.appendWhere("_id = " + uri.getLastPathSegment());			
			case PLACES_ID:
				builder.setTables("locs");
				if(projection == null)
					projection = LOCS_COLUMNS;
				break;
			case OPTIONS_ID:
				// The left outer join keeps the options row even when place refers to no locs row;
				// the place columns then come back null.
				builder.setTables("options left outer join locs on (locs._id = options.place)");		
				if(projection == null)
					projection = OPTIONS_COLUMNS;
				break;
			case AUTH_ID:
				builder.setTables("auth");
				if(projection == null)
					projection = AUTH_COLUMNS;
				break;
			default:
				// URI does not match any content URI
				return ret;
		}
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Grouping and having are not used; only selection, its arguments and sortOrder pass
		// through.
		ret = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
		// options lookups are returned wrapped in an OptionsCursor
		if(id == OPTIONS_ID)
			ret = new OptionsCursor(this, ret);
		return ret;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
		String table;
		int id = URI_MATCHER.match(uri);
		switch(id) {
			case PLACE_ROW_ID:
				where = "_id = ?";
				String[] rowArgs = { uri.getLastPathSegment() };
				whereArgs = rowArgs;
			case PLACES_ID:
				table = "locs";
				break;
			case OPTIONS_ID:
				table = "options";
				break;
			case AUTH_ID:
				table = "auth";
				break;
			default:
				// can't update if it is not a valid content URI
				return 0;
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int result = db.update(table, values, where, whereArgs);
		// Observers hear only about options changes that touched at least one row.
		if(id == OPTIONS_ID && result != 0) {
			for(ContentObserver observer : observers)
				((ContentObserver)observer).dispatchChange(false);
		}
		return result;
	}

}
