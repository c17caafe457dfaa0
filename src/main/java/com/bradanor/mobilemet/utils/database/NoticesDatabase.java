/*
 * Stores notices in a local SQLite "notices" table through an open helper whose closing is
 * controlled by a DatabaseReservationCounter. The constructor takes one reservation, which close()
 * releases. Other users can hold extra reservations through getReservation, and the helper closes
 * only after every reservation is released. Each read or write asks the helper for the database at
 * the time of the call.
 */
package com.bradanor.mobilemet.utils.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bradanor.mobilemet.Util;

@SuppressLint("NewApi")
public class NoticesDatabase {
    /**
     * Schema version 2. onCreate drops any old table first, then creates the table and an index on
     * issued, which getNotices sorts by.
     */
    private static final class NoticesOpenHelper extends SQLiteOpenHelper {
        protected NoticesOpenHelper(Context context) {
            super(context, "notices.db", null, 2);
        }
        
        @Override
        public final void onCreate(SQLiteDatabase db) {
            db.execSQL("drop table if exists notices");
            db.execSQL("create table notices (_id integer primary key autoincrement, unread integer not null default 0, alertType integer not null default 0, alertTypeText varchar, issued integer not null default 0, expires integer, message varchar, locationMask integer not null default 0, lat real, lon real, bti integer not null default 0)");
            db.execSQL("create index timeIndex on notices (issued)");
        }

        @Override
        public final void onUpgrade (SQLiteDatabase db, int oldVersion, int newVersion) {
            // Version 1 tables lacked unread; adding it with default 0 marks every existing notice
            // as read.
            if (oldVersion < 2)
                db.execSQL("alter table notices add column unread integer not null default 0");
                    
        }
    }
    
    public enum Columns { _id, unread, alertType, alertTypeText, issued, expires, message, locationMask, lat, lon, bti }
    private static final String[] columnNames = Util.getNames(Columns.values());
    
    private NoticesOpenHelper dbHelper;
    private DatabaseReservationCounter reservationCounter;
    private Util.Reservation reservation;

    
    /**
     * Selects one row by primary key; the id is passed as the single bound argument.
     */
    private static final String WHERE_ID = Columns._id + " = ?";
    
    /**
     * Takes a reservation that close() releases, so every instance must be closed.
     */
    public NoticesDatabase(Context context) {
        dbHelper = new NoticesOpenHelper(context);
        reservationCounter = new DatabaseReservationCounter(dbHelper);
        reservation = getReservation();
    }

    /**
     * Returns null once the last reservation has been released and the helper has closed.
     */
    public Util.Reservation getReservation() {
        return reservationCounter.getReservation();
    }

    /**
     * Newest notices come first because of the sort on issued; the caller must close the cursor.
     */
    public Cursor getNotices() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        return db.query("notices", columnNames, null, null, null, null, "issued desc");
    }
    
    public void putNotice(int alertType, String alertTypeText, long issued, long expires, String message, int locationMask, double lat, double lon, int bti) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Each new notice starts unread.
        values.put(Columns.unread.toString(), true);
        values.put(Columns.alertType.toString(), alertType);
        values.put(Columns.alertTypeText.toString(), alertTypeText);
        values.put(Columns.issued.toString(), issued);
        values.put(Columns.expires.toString(), expires);
        values.put(Columns.message.toString(), message);
        values.put(Columns.locationMask.toString(), locationMask);
        values.put(Columns.lat.toString(), lat);
        values.put(Columns.lon.toString(), lon);
        values.put(Columns.bti.toString(), bti);
        db.insert("notices", null, values);
    }
    
    public void markAsRead(long noticeId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String ids[] = { String.valueOf(noticeId) };
        ContentValues values = new ContentValues();
        // The expression always evaluates to 0, which marks the notice as read.
        values.put(Columns.unread.toString(), false ? 1 : 0);
        db.update("notices", values, WHERE_ID, ids);
    }
    
    public void deleteNotice(long noticeid) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String ids[] = { String.valueOf(noticeid) };
        db.delete("notices", WHERE_ID, ids);
    }
    public void markAllAsRead() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(Columns.unread.toString(), 0);   
        db.update("notices", values, null, null);
    }

    /**
     * Deletes every notice whose unread flag is 0, including those cleared by markAllAsRead.
     */
    public void deleteAllRead() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String where = Columns.unread.name() + " = 0";
        db.delete("notices", where, null);
    }
 
    public void close() {
    	// If no other reservation is outstanding, this release closes the helper. A second close()
    	// does nothing because the reservation ignores repeated releases.
    	reservation.release();
    }


}
