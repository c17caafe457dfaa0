/*
 * Reference-counts users of a SQLiteOpenHelper and closes the helper when the last reservation is
 * released. acquire raises the count and release lowers it; once it falls to zero the helper is
 * closed and the counter stays closed for good, so later acquire calls throw and getReservation
 * returns null.
 */
package com.bradanor.mobilemet;

import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseReservationCounter {
    private int reservationCount = 0;
    private boolean closed = false;
    private final SQLiteOpenHelper helper;
    
    public DatabaseReservationCounter(SQLiteOpenHelper helper) {
        this.helper = helper;
    }
    
    final synchronized void acquire() throws ReservationClosedException {
        if (this.closed) {
            throw new ReservationClosedException(this);
        }
        this.reservationCount++;
    }
    
    final synchronized void release() {
        this.reservationCount--;
        if (this.reservationCount == 0 && !this.closed) {
            this.helper.close();
            this.closed = true;
        }
    }
    
    public Util$Reservation getReservation() {
        CountedReservation res = null;
        try {
            res = new CountedReservation(this);
        } catch (ReservationClosedException e) { }
        return res;
    }
}
