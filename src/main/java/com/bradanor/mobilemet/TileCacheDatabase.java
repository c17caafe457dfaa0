/*
 * Stores map tile images in SQLite, keyed by product, level, two timestamps and x/y, and keeps a
 * single configuration revision in a meta table. Each method opens the helper's database when
 * called. The object holds one reservation from a counter over that helper from construction until
 * close releases it.
 */
package com.bradanor.mobilemet;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class TileCacheDatabase
{
	private final TileCacheOpenHelper dbHelper;
	private final DatabaseReservationCounter reservationCounter;
	private final Util.Reservation reservation;

	private static final String[] imageColumns = new String[]
	{
		   "image"
	};

	public TileCacheDatabase(Context ctx)
	{
		dbHelper = new TileCacheOpenHelper(ctx);
		reservationCounter = new DatabaseReservationCounter(dbHelper);

		// Hold a reservation for the lifetime of this object; close() releases it.
		this.reservation = getReservation();
	}

	/**
	 * Returns a reservation from the counter built on this object's helper; close releases only
	 * the one taken by the constructor.
	 */
	public Util.Reservation getReservation()
	{
		return reservationCounter.getReservation();
	}

	/**
	 * Matches all six key values exactly and returns the image blob of the first matching row, or
	 * null when no row matches. The cursor is closed in the finally block, even on the early
	 * return.
	 */
	public byte[] getTile(int productId, int level, long ts, long vt, int x, int y)
	{
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		String[] selectionArgs = new String[]
		{
			   Integer.toString(productId), Integer.toString(level), Long.toString(ts),
			   Long.toString(vt), Integer.toString(x), Integer.toString(y)
		};
		Cursor cursor = db.query("tiles",
			   imageColumns,
			   "product = ? and level = ? and ts = ? and vt = ? and x = ? and y = ?",
			   selectionArgs, null, null, null);
		try
		{
			if (cursor.moveToFirst())
				return cursor.getBlob(0);
		}
		finally
		{
			cursor.close();
		}

		return null;
	}

	/**
	 * Plain insert: no existing row with the same key is looked up or replaced first.
	 */
	public void putTile(int productId, int level, long ts, long vt, int x, int y, byte[] tile)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("product", productId);
		values.put("ts", ts);
		values.put("vt", vt);
		values.put("level", level);
		values.put("x", x);
		values.put("y", y);
		values.put("image", tile);
		db.insert("tiles", null, values);
	}

	/**
	 * With vt of 0 or less, the rows of the product whose ts is smaller than the given ts are
	 * deleted instead. Rows of other products are kept in both cases.
	 */
	public void purgeTiles(int productId, long ts, long vt)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		// If there's a validtime, purge anything with a smaller validtime.
		if (vt > 0)
		{
			db.delete(
				   "tiles",
				   "product = ? and vt < ?",
				   new String[]
				   {
					  Integer.toString(productId), Long.toString(vt)
				   });
		}
		else
		{
			db.delete(
				   "tiles",
				   "product = ? and ts < ?",
				   new String[]
				   {
					  Integer.toString(productId), Long.toString(ts)
				   });
		}

	}

	public void purgeAllTiles()
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		db.delete("tiles", null, null);
	}

	/**
	 * Reads revision from the first row of meta and returns 0 when the table has no rows.
	 */
	public int getProductConfigRevision()
	{
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("meta",
			   new String[]
			   {
				   "revision"
			   },
			   null, null, null, null, null);
		try
		{
			if (cursor.moveToFirst())
				return cursor.getInt(0);
		}
		finally
		{
			cursor.close();
		}

		return 0;
	}

	/**
	 * Only updates the row whose _id is 0; if that row does not exist, nothing is written.
	 */
	public void setProductConfigRevision(int revision)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("revision", revision);
		db.update("meta", values, "_id = ?", new String[]
				{
					"0"
				});
	}

	public void close()
	{
		reservation.release();
	}
}
