/*
 * Content provider for app preferences, stored in the SQLite file prefs.db with three tables: locs
 * for saved places, options for one row of settings joined to the chosen place, and auth for key
 * and secret rows per host and parentKey. The static UriMatcher maps URIs to codes 1–4, and query,
 * insert, update and delete each switch on that code. Option queries return an ObserverCursor that
 * adds its observers to the provider's list, and update notifies that list when option rows
 * change. insertAuth finds or creates an auth row under a lock, then fetches a key pair from the
 * web connector and stores it. DatabaseHelper builds schema version 15 or migrates older files
 * step by step.
 */
package com.bradanor.mobilemet.utils;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.velocityweather.Core.SDKConfiguration;
import com.bradanor.webapi.BaronWebConnector;
import com.sybemex.forecastsdk.utils.Logger;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Content provider to store preferences.
 * 
 */
@SuppressLint("NewApi")
public class PrefsProvider extends ContentProvider
{
    /**
     * Not final, but the URIs and matcher below read its value once, when the class is
     * initialized, so reassigning it later changes none of them.
     */
    public static String AUTHORITY = "com.baynews9.baynews9plus.prefs";
    public static final String TAG = "BaronWx:Prefs";
    public static final Uri CONTENT_OBSERVER_URI = Uri.parse("content://" + AUTHORITY);
    public static final Uri PLACES_URI = Uri.parse(CONTENT_OBSERVER_URI + "/places");
    public static final Uri OPTIONS_URI = Uri.parse(CONTENT_OBSERVER_URI + "/options");
    public static final Uri AUTH_URI = Uri.parse(CONTENT_OBSERVER_URI + "/auth");
    private DatabaseHelper dbHelper;
    /**
     * Codes: 1 is the places collection, 2 is one place by numeric id, 3 is options and 4 is auth.
     * Unmatched URIs give NO_MATCH, which every switch sends to its default.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Default projections are used when a caller passes a null projection. optionsColumns mixes
     * options columns with locs columns (name, lat, lon, country) taken from the join in query.
     */
    private static final String[] placesColumns = new String[] {"_id", "name", "lat", "lon", "country"};
    private static final String[] optionsColumns = new String[] {"usemetric", "tab", "place", "name", "lat", "lon", "country", "satellite", "product", "legends", "gpsmode"};
    /**
     * key is at index 0, which insertAuth relies on when it reads c.getString(0).
     */
    private static final String[] authColumns = new String[] {"key", "secret"};
    static {
        uriMatcher.addURI(PrefsProvider.AUTHORITY, "places", 1);
        uriMatcher.addURI(PrefsProvider.AUTHORITY, "places/#", 2);
        uriMatcher.addURI(PrefsProvider.AUTHORITY, "options", 3);
        uriMatcher.addURI(PrefsProvider.AUTHORITY, "auth", 4);
    }
    
    /**
     * Shared between ObserverCursor, which adds and removes entries, and update, which iterates
     * it. Access is not synchronized.
     */
    private ArrayList<ContentObserver> observers = new ArrayList<ContentObserver>();
    /**
     * Held only by insertAuth, so two auth inserts cannot interleave their find-or-insert and
     * credential steps.
     */
    private Object lock = new Object();

    /**
     * {@inheritDoc}
     */
    @Override
    public String getType(Uri uri) {
        // Every case returns null, so the provider reports no MIME type for any URI.
        switch (uriMatcher.match(uri)) {
        case 1:
            return null;
        case 2:
            return null;
        case 3:
            return null;
        case 4:
            return null;
        default:
            return null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Only single-place and auth deletes are supported; the places collection and options fall
        // through and return 0. For code 2 the caller's selection is ignored, and places/7 deletes
        // the row whose _id is 7.
        switch (uriMatcher.match(uri)) {
        case 2:
            String []args = { uri.getLastPathSegment() };
            return dbHelper.getWritableDatabase().delete("locs", "_id = ?", args);
        case 4:
            return dbHelper.getWritableDatabase().delete("auth", selection, selectionArgs);
        default:
            break;
        }
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        switch (uriMatcher.match(uri)) {
        case 1:
            {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // insert returns -1 when it fails, for example on a duplicate name under the
                // unique constraint. The row with that name is then updated instead, so inserting
                // name "A" twice returns the same places/<id> URI.
                long id = db.insert("locs", null, values);
                if (id == -1) {
                    id = findLocationId(db, values.getAsString("name"));
                    // A null name or no row with that name gives -1, and the insert yields null.
                    if (id == -1)
                        return null;
                    db.update("locs", values, "_id = ?", new String[] { Long.toString(id) });
                }
                return Uri.parse(PLACES_URI + "/" + Long.toString(id));
            }
        case 4:
            return insertAuth(values);
        }
        return null;
    }

    /**
     * The unique index on (host, parentKey) allows at most one matching row, so taking the first
     * row is enough.
     */
    private static long findAuthId(SQLiteDatabase db, String host, String parentKey) {
        Cursor cursor = db.query("auth", new String[] { "_id" }, "host = ? and parentKey = ?", new String[] { host, parentKey }, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst())
                return cursor.getLong(0);
            return -1;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    private Uri insertAuth(ContentValues values) {
        String host = values.getAsString("host");
        String parentKey = values.getAsString("parentKey");
        // Both host and parentKey are needed for the lookup below; if either is missing, null is
        // returned before the lock is taken.
        if (host == null || parentKey == null)
            return null;
        synchronized (lock) {
            // Find or insert the row
            long id = -1;
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // key and secret are declared not null, so empty strings fill them until real
            // credentials are written below.
            values.put("key", "");
            values.put("secret", "");
            try {
                // If any auth row exists, the first row's column 0 (_id) is used, whatever host
                // and parentKey it holds. A new row is inserted only into an empty table.
                Cursor c = db.query("auth", null, null, null, null, null, null);
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    id = c.getInt(0);
                } else {
                    id = db.insert("auth", null, values);
                }
            } catch (SQLiteConstraintException e) {
                // could fallthrough
            }
            // This runs only when no row id was obtained above. The row matching host and
            // parentKey is looked up, and if it already has a non-empty key, null is returned
            // without contacting the server.
            if (id == -1) {
                id = findAuthId(db, host, parentKey);
                if (id == -1)
                    return null;
                String []args = new String[] { String.valueOf(id) };
                Cursor c = db.query("auth", authColumns, "_id = ?", args, null, null, null);
                String key = null;
                try {
                    if (c != null && c.moveToFirst()) {
                        key = c.getString(0);
                    }
                } finally {
                    if (c != null)
                        c.close();
                }
                if (key != null && key.length() > 0)
                    return null;
            }
            
            // With a connector and a non-null Auth, the pair is pushed to SDKConfiguration and
            // written to row id. If either is null nothing is stored, yet AUTH_URI is still
            // returned; only an IOException yields null.
            try {
                BaronWebConnector bwc = SybeMexApplication.getInstance().getBaronWebConnector();
                if (bwc != null) {
                    BaronWebConnector.Auth auth = bwc.initAuth();
                    if (auth != null) {
                        SDKConfiguration.setSharedAccessKeyAndSecret(auth.appKey, auth.sharedSecret);
                        values.put("key", auth.appKey);
                        values.put("secret", auth.sharedSecret);
                        db.update("auth", values, "_id = ?", new String[] { String.valueOf(id) });
                    }
                }
            } catch (IOException e) {
                Logger.eLog(TAG, "Cannot initialize authorization key", e, getContext());
                return null;
            }
    
            return AUTH_URI;
        }
    }
    
    /**
     * name is unique in locs, so at most one id can match; null or no match gives -1.
     */
    private static long findLocationId(SQLiteDatabase db, String name) {
        if (name == null)
            return -1;
        long id = -1;
        Cursor cursor = db.query("locs", new String[] { "_id" }, "name = ?", new String[] { name }, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                id = cursor.getLong(0);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return id;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onCreate() {
        Context context = getContext();
        // Only the helper is built here; SQLiteOpenHelper opens or creates the file on the first
        // getReadableDatabase or getWritableDatabase call.
        dbHelper = new DatabaseHelper(context);
        Logger.wLog(TAG, "PrefsProvider created", context);
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int uriType = uriMatcher.match(uri);
        SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
        switch (uriType) {
        case 1:
            sqlBuilder.setTables("locs");
            if (projection == null)
                projection = placesColumns;
            break;
        case 2:
            sqlBuilder.setTables("locs");
            // The id is appended as raw text, but the '#' pattern matches only numeric segments,
            // so code 2 always carries digits.
            sqlBuilder.appendWhere("_id = " + uri.getLastPathSegment());
            if (projection == null)
                projection = placesColumns;
            break;
        case 3:
            // The left outer join still returns the options row when place is -1 or names no
            // existing location; the joined name, lat, lon and country are then null.
            sqlBuilder.setTables("options left outer join locs on (locs._id = options.place)");
            if (projection == null)
                projection = optionsColumns;
            break;
        case 4:
            sqlBuilder.setTables("auth");
            if (projection == null)
                projection = authColumns;
            break;
        default:
            return null;
        }

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = sqlBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);

        // Only option cursors are wrapped, so only their observers receive the notifications sent
        // from update.
        if (uriType == 3)
            // Make sure that potential listeners are getting notified
            cursor = new ObserverCursor(cursor);

        return cursor;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = null;
        int uriType = uriMatcher.match(uri);
        switch (uriType) {
        // Code 2 replaces the caller's selection with the id from the path and falls through to
        // code 1's table. Code 1 applies the caller's selection to the whole locs table.
        case 2:
            selection = "_id = ?";
            selectionArgs = new String[] { uri.getLastPathSegment() };
        case 1:
            table = "locs";
            break;
        case 3:
            table = "options";
            break;
        case 4:
            table = "auth";
            break;
        default:
            return 0;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int rowsUpdated = db.update(table, values, selection, selectionArgs);

        // Observers hear only about option updates that changed at least one row;
        // dispatchChange(false) marks the change as not self-initiated.
        if (uriType == 3 && rowsUpdated != 0) {
            // Make sure that potential listeners are getting notified
            for (ContentObserver observer : observers)
                observer.dispatchChange(false);
        }

        return rowsUpdated;
    }
    
    static String getDatabaseName() {
        return "prefs.db";
    }

    /**
     * Records each observer registered on an options cursor in the provider's list. It tracks only
     * the last one, so close unregisters that one; if two were registered, the earlier one stays
     * in the list.
     */
    private final class ObserverCursor extends CursorWrapper
    {
        private ContentObserver lastObserver;
        
        public ObserverCursor(Cursor cursor) {
            super(cursor);
        }
        
        @Override
        public final void registerContentObserver(ContentObserver observer) {
            super.registerContentObserver(observer);
            Logger.iLog(TAG, "Something", getContext());
            observers.add(observer);
            lastObserver = observer;
        }
        
        @Override
        public final void unregisterContentObserver(ContentObserver observer) {
            super.unregisterContentObserver(observer);
            observers.remove(observer);
            lastObserver = null;
        }
        
        @Override
        public final void close() {
            if (lastObserver != null)
                unregisterContentObserver(lastObserver);
            super.close();
        }
    }

    /**
     * Version 15: new databases go through onCreate, older files through onUpgrade.
     */
    private final class DatabaseHelper extends SQLiteOpenHelper
    {
        DatabaseHelper(Context context) {
            super(context, PrefsProvider.getDatabaseName(), null, 15);
        }
        
        @Override
        public final void onCreate(SQLiteDatabase db) {
            Logger.eLog(TAG, "!!! onCreate !!!", getContext());
            // Each table is dropped before it is created, so onCreate works even if a table of
            // that name already exists.
            db.execSQL("drop table if exists locs");
            db.execSQL("create table locs (_id integer primary key autoincrement, name varchar unique not null, lat real, lon real, country varchar)");

            db.execSQL("drop table if exists options");
            db.execSQL("create table options (usemetric int not null default 0, "
                    + "tab int not null default 0, "
                    + "place int not null default -1, "
                    + "satellite int not null default 1, "
                    + "product int not null default -1, "
                    + "legends int not null default 1, "
                    + "gpsmode int not null default 0)");
            // Seeds the single options row. gpsmode is left to its default of 0, and update calls
            // without a selection change this one row.
            ContentValues values = new ContentValues();
            values.put("usemetric", 0);
            values.put("tab", 0);
            values.put("place", -1);
            values.put("satellite", 1);
            values.put("product", -1);
            values.put("legends", 1);
            db.insert("options", null, values);
            
            createAuthTable(db);
        }

        private final void createAuthTable(SQLiteDatabase db) {
            db.execSQL("drop table if exists auth");
            db.execSQL("create table auth (_id integer not null primary key autoincrement, key text not null, secret text not null, " +
                    "host text not null, parentKey text not null, saftnetID integer not null default 0, mailbox text not null default '', registrationID text default '')");
            // This unique index makes a second insert for the same host and parentKey fail;
            // insertAuth then finds the row by that pair.
            db.execSQL("create unique index hostParentKeyIndex on auth (host, parentKey)");
        }
        
        /**
         * {@inheritDoc}
         */
        @Override
        public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Logger.eLog(TAG, "oldversion: " + oldVersion + " newVersion: " + newVersion, getContext());
            // Every block whose threshold exceeds oldVersion runs, in order. A file at version 10
            // or 11 runs the <12, <13, <14 and <15 blocks, because no block has threshold 11.
            if (oldVersion < 3) {
                createAuthTable(db);
            }
            if (oldVersion < 4) {
                db.execSQL("alter table options add column tab int not null default 0");
            }
            if (oldVersion < 5) {
                db.execSQL("alter table options add column place int not null default -1");
                db.execSQL("alter table options add column satellite int not null default 0");
            }
            if (oldVersion < 6) {
                db.execSQL("alter table locs add column country varchar not null default 'US'");
            }
            if (oldVersion < 7) {
                // SQLite cannot change constraints in place, so locs is rebuilt by copy and
                // rename. "insert or ignore" drops rows that would break the new constraints.
                db.execSQL("create table locs2 (_id integer primary key autoincrement, name varchar unique not null, lat real, lon real, country varchar)");
                db.execSQL("insert or ignore into locs2 (_id, name, lat, lon, country) select _id, name, lat, lon, country from locs");
                db.execSQL("drop table locs");
                db.execSQL("alter table locs2 rename to locs");
    
                db.execSQL("alter table options add column product int not null default -1");
            }
            if (oldVersion < 8) {
                db.execSQL("alter table options add column legends int not null default 1");
            }
            if (oldVersion < 9) {
                ContentValues values = new ContentValues();
                values.put("satellite", 1);
                db.update("options", values, null, null);
            }
            if (oldVersion < 10) {
                // The same copy-and-rename pattern applies to auth; copied rows take the column
                // default for host.
                db.execSQL("create table auth2 (_id integer primary key autoincrement, key text not null, secret text not null, host text unique not null default 'wx.api.bradanor.com')");
                db.execSQL("insert or ignore into auth2 (_id, key, secret) select _id, key, secret from auth");
                db.execSQL("drop table auth");
                db.execSQL("alter table auth2 rename to auth");
            }
            if (oldVersion < 12) {
                db.execSQL("create table auth2 (_id integer primary key autoincrement, key text not null, secret text not null, host text not null, parentKey text not null)");
                db.execSQL("create unique index hostParentKeyIndex on auth2 (host, parentKey)");
                // Rows are copied with an empty parentKey. Rows of three known hosts then receive
                // fixed parentKey values, after which rows of one host are moved to another host
                // name, before the tables are swapped.
                db.execSQL("insert or ignore into auth2 (_id, key, secret, host, parentKey) select _id, key, secret, host, '' from auth");
                ContentValues values = new ContentValues();
                values.put("parentKey", "rOW3c37DcjSpI7ku");
                db.update("auth2", values, "host = ?", new String[] { "api.dev.velocityweather.com" });
                values.put("parentKey", "YTVhOGIwNTI2OTNk");
                db.update("auth2", values, "host = ?", new String[] { "wx.api.bradanor.com" });
                values.put("parentKey", "GkGMVBZsMf6rCaYr");
                db.update("auth2", values, "host = ?", new String[] { "api.velocityweather.com" });
                values.clear();
                values.put("host", "api.velocityweather.com");
                db.update("auth2", values, "host = ?", new String[] { "wx.api.bradanor.com" });
                db.execSQL("drop table auth");
                db.execSQL("alter table auth2 rename to auth");
            }
            if (oldVersion < 13) {
                db.execSQL("alter table auth add column saftnetID integer not null default 0");
                db.execSQL("alter table auth add column mailbox text not null default ''");
            }
            if (oldVersion < 14) {
                db.execSQL("alter table options add column gpsmode int not null default 0");
            }
            if (oldVersion < 15) {
                db.execSQL("alter table auth add column registrationID text not null default ''");
            }
        }
    }
}
