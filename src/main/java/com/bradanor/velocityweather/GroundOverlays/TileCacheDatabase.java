/*
 * Caches map tile images in a SQLite "tiles" table keyed by product, level, ts, vt, x and y, and
 * keeps a product config revision in a "meta" table. Reads go through the helper's readable
 * database and writes through its writable one. A reservation from a DatabaseReservationCounter is
 * taken when the object is built and released by close(). Tile read and insert failures are logged
 * under the TileManager tag instead of being thrown.
 */
package com.bradanor.velocityweather.GroundOverlays;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class TileCacheDatabase {
    private final TileDatabaseHelper dbHelper;
    private final DatabaseReservationCounter reservationCounter;
    /**
     * Held from construction until close(); each getReservation() call asks the counter for
     * another reservation, separate from this one.
     */
    private final DatabaseReservationCounter$Reservation reservation;

    public TileCacheDatabase(Context context) {
        dbHelper = new TileDatabaseHelper(context);
        reservationCounter = new DatabaseReservationCounter(dbHelper);
        reservation = getReservation();
    }

    public DatabaseReservationCounter$Reservation getReservation() {
        return reservationCounter.getReservation();
    }

    /**
     * Binds all six key values as strings. It returns the first matching row's image blob, and
     * null when no row matches or the query throws, so a caller cannot tell a miss from a failure.
     */
    public byte[] getTile(int product, int level, long ts, long vt, int x, int y) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        byte[] result = null;
        try {
            Cursor cursor = db.query("tiles", columns,
                    "product = ? and level = ? and ts = ? and vt = ? and x = ? and y = ?",
                    new String[]{ Integer.toString(product),
                            Integer.toString(level), Long.toString(ts), Long.toString(vt),
                            Integer.toString(x), Integer.toString(y)}, null, null, null);
            try {
                if (cursor.moveToFirst()) {
                    result = cursor.getBlob(0);
                } else {
                    result = null;
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            Log.e("TileManager", e.getLocalizedMessage());
            result = null;
        }

        return result;
    }

    /**
     * Any insert failure is logged and swallowed, so the caller gets no signal that the tile was
     * not stored.
     */
    public void putTile(int product, int level, long ts, long vt, int x, int y, byte[] imageData) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("product", product);
        values.put("ts", ts);
        values.put("vt", vt);
        values.put("level", level);
        values.put("x", x);
        values.put("y", y);
        values.put("image", imageData);
        try {
            db.insertOrThrow("tiles", null, values);
        } catch (Exception e) {
            Log.e("TileManager", e.getLocalizedMessage());
        }
    }

    /**
     * When frames is above zero, rows of product ctype whose vt is less than frames are deleted;
     * otherwise rows whose ts is less than vtime are deleted. Example: ctype 3, frames 0 and vtime
     * 500 remove the product 3 rows with ts below 500.
     */
    public void purgeTiles(int ctype, long vtime, long frames) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        if (frames > 0) {
            db.delete("tiles", "product = ? and vt < ?",
                    new String[]{ Integer.toString(ctype), Long.toString(frames) });
        } else {
            db.delete("tiles", "product = ? and ts < ?",
                    new String[]{ Integer.toString(ctype), Long.toString(vtime) });
        }
    }

    public void purgeAllTiles() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("tiles", null, null);
    }

    /**
     * Returns the revision from the first meta row, or 0 when the meta table is empty.
     */
    public int getProductConfigRevision() {
        Cursor cursor = dbHelper.getReadableDatabase().query("meta",
                new String[] { "revision" },
                null, null, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            } else {
                return 0;
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Updates only the row with _id 0. If that row does not exist, nothing changes and no row is
     * inserted.
     */
    public void setProductConfigRevision(int revision) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("revision", revision);
        db.update("meta", values, "_id = ?", new String[] { "0" });
    }


    public void close() {
        reservation.release();
    }

    /**
     * Single-column projection, so getTile reads the image at index 0.
     */
    private static final String[] columns = { "image" };
}
