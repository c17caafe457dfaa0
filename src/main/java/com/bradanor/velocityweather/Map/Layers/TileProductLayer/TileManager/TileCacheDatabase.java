/*
 * SQLite schema for the on-disk tile cache: a tiles table holding image blobs, unique per product,
 * level, x and y, plus a meta table seeded with one revision row. Any version change drops both
 * tables and recreates them, which discards every cached tile.
 */
package com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileManager;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

final class TileCacheDatabase extends SQLiteOpenHelper {

    TileCacheDatabase(Context context) {
        // Schema version 5; raising it runs onUpgrade, which wipes the cache.
        super(context, "tilecache.db", null, 5);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
    	try {
    		// The unique constraint makes a repeated insert of the same tile fail, which
    		// TileStore.writeTile catches and logs.
    		db.execSQL("create table tiles (" +
          		   "_id integer primary key autoincrement, " +
          		   "product integer not null, " +
          		   " level integer not null, " +
                   "x integer not null, " +
                   "y integer not null, " +
                   "image blob, " +
                   "unique (product, level, x, y))");
    		
    		
    		db.execSQL("create table meta (_id integer primary key, revision integer not null)");
    		
    		ContentValues values = new ContentValues();
    		values.put("_id", 0);
    		values.put("revision", 0);
    		db.insert("meta", null, values);
    	} catch (Exception e) {
    		Log.e("onCreate", e.getLocalizedMessage());
    	}
    }
    
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	db.execSQL("drop table if exists tiles");
    	db.execSQL("drop table if exists meta");
        onCreate(db);
    }
}
