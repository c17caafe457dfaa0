/*
 * Reads, writes and purges cached tile images in the SQLite tiles table, keyed by product id,
 * zoom, x and y. The store holds one reservation from construction until releaseReservation, which
 * keeps the database open while it is in use. Other callers wrap each access in their own reserve
 * and release pair; database errors are logged and never thrown to callers.
 */
package com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileManager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

final class TileStore {

	private static final String tilesTable = "tiles";
	private static final String[] imageColumns = {"image"};
	private static final String tilesWhereClause = "product = ? and level = ? and x = ? and y = ?";
	private final TileCacheDatabase dbHelper;
	private final DatabaseReservationCounter counter;
	private final DatabaseReservationCounter.Reservation reservation;

	public TileStore(Context context) {
		dbHelper = new TileCacheDatabase(context);
		counter = new DatabaseReservationCounter(dbHelper);
		reservation = counter.reserve();
	}

	public final DatabaseReservationCounter.Reservation reserve() {
		return counter.reserve();
	}

	/**
	 * Returns the first matching image blob, or null when no row matches or any error occurs, so
	 * callers treat failures as a cache miss. The cursor is closed on every path.
	 */
	public final byte[] readTile(int productId, int z, int tx, int ty) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String[] whereValues = { Integer.toString(productId), Integer.toString(z),
				Integer.toString(tx), Integer.toString(ty) };
		Cursor cursor = null;
		try {
			try {
				cursor = db.query(tilesTable, imageColumns,
						tilesWhereClause, whereValues, null, null, null);
				if (cursor.moveToFirst()) {
					return cursor.getBlob(0);
				} else {
					return null;
				}
			} finally {
				if (cursor != null)
					cursor.close();
			}
		} catch (Exception e) {
			Log.e("TileManager", e.getLocalizedMessage());
			return null;
		}
	}

	/**
	 * Plain insert: the unique (product, level, x, y) constraint makes a second write of the same
	 * tile throw, which is logged, so the first stored image stays.
	 */
	public final void writeTile(int productId, int z, int tx, int ty, byte[] image) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("product", productId);
		values.put("level", z);
		values.put("x", tx);
		values.put("y", ty);
		values.put("image", image);

		try {
			db.insertOrThrow("tiles", null, values);
		} catch (Exception e) {
			Log.e("TileManager", e.getLocalizedMessage());
		}
	}

	/**
	 * Errors are logged and swallowed, so callers get no signal of a failed purge.
	 */
	public final void purgeTiles(int productId) {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String whereClause = "product = ?";
			String[] args = {Integer.toString(productId)};
			db.delete("tiles", whereClause, args);
		} catch (Exception e) {
			Log.e("purgeTiles", e.getLocalizedMessage());
		}
	}
	
	/**
	 * Drops the reservation taken at construction; the database closes once every other
	 * outstanding reservation is released, and repeated calls have no further effect.
	 */
	public final void releaseReservation() {
		reservation.release();
	}
}
