/*
 * Stores alert notices in a "notices" SQLite table through NoticesDatabaseHelper. Writes insert
 * notices, mark them read and delete them, and a cursor read returns them with the newest issued
 * first. Each instance takes a reservation from a DatabaseReservationCounter when constructed and
 * gives it back in close.
 */
package com.bradanor.mobilemet;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

@SuppressLint("NewApi") 
public class NoticesDatabase 
{
	/**
	 * Column list for queries, taken from Columns.values() through Util.getNames.
	 */
	private static final String[] columns = Util.getNames(Columns.values());
	
	private final Util.Reservation reservation;
	private final NoticesDatabaseHelper databaseHelper;
	private final DatabaseReservationCounter reservationCounter;
	
	NoticesDatabase(Context context)
	{
		databaseHelper = new NoticesDatabaseHelper(context);
		reservationCounter = new DatabaseReservationCounter(databaseHelper);
		reservation = this.getReservation();
	}
	
	public Util.Reservation getReservation()
	{
		return reservationCounter.getReservation();
	}
	
	public Cursor getNotices()
	{
		SQLiteDatabase db=databaseHelper.getReadableDatabase();
		// The caller owns the returned cursor and has to close it; rows come newest issued first.
		return db.query("notices", columns, null, null, null, null, "issued desc");
	}

	public void putNotice(int alertType, String alertTypeText, long issued, long expires, String message, int locationMask, double lat, double lon, int bti)
	{
		SQLiteDatabase db=databaseHelper.getWritableDatabase();
        
        ContentValues values = new ContentValues();
        // New notices start unread, and SQLite stores the boolean as 1.
        values.put("unread", true);
        values.put("alertType", alertType);
        values.put("alertTypeText", alertTypeText);
        values.put("issued", issued);
        values.put("expires", expires);
        values.put("message", message);
        values.put("locationMask", locationMask);
        values.put("lat", lat);
        values.put("lon", lon);
        values.put("bti", bti);
        db.insert("notices", null, values);
	}
	
	public void markAsRead(long id)
	{
        SQLiteDatabase db=databaseHelper.getWritableDatabase();
        String [] whereArgs = { String.valueOf(id)};
        ContentValues values = new ContentValues();
        values.put("unread", 0);
        // Matches a single row by _id, passed as a bound argument.
        db.update("notices", values,  "_id = ?", whereArgs);
	}	
	public void deleteNotice(long id)
	{
	    SQLiteDatabase db=databaseHelper.getWritableDatabase();
		String [] whereArgs = { String.valueOf(id)};	
	    db.delete("notices",  "_id = ?", whereArgs);
	}
	public void markAllAsRead()
	{
        SQLiteDatabase db=databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("unread", 0);
        // There is no where clause, so every row is marked read.
        db.update("notices", values,  null, null);
	}	
	public void deleteAllRead()
	{
	    SQLiteDatabase db=databaseHelper.getWritableDatabase();
	    // Removes every row whose unread flag is 0, as set by markAsRead or markAllAsRead.
	    db.delete("notices",  "unread = 0", null);
	}
	
	public void close()
	{ 
		// Gives back the reservation taken in the constructor.
		reservation.release(); 
	}
}
