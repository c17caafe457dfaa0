/*
 * Counts outstanding reservations on a SQLiteOpenHelper and closes the helper when the count drops
 * back to zero. Each CountedReservation raises the count when it is built and lowers it once when
 * released. Once the helper has closed, new reservations are refused. Both counter methods are
 * synchronized, so reservations taken on different threads share one count.
 */
package com.bradanor.mobilemet.utils.database;

import android.database.sqlite.SQLiteOpenHelper;

import com.bradanor.mobilemet.Util;

public class DatabaseReservationCounter {
    private final SQLiteOpenHelper dbHelper;
    private int refCount = 0;
    private boolean closed = false;
    
    public DatabaseReservationCounter(SQLiteOpenHelper dbHelper) { this.dbHelper = dbHelper; }
    
    private final class CountedReservation implements Util.Reservation {
        private boolean released = false;
        
        public CountedReservation() throws CounterClosedException { acquire(); }
        
        @Override
        public final void release() {
            // The released flag makes release idempotent, so releasing the same reservation twice
            // cannot lower the count twice.
            if (!released) {
                released = true;
                releaseReference();
            }
        }
    }
    
    private final class CounterClosedException extends Exception {
        private static final long serialVersionUID = 1L;
        
        public CounterClosedException() {
        }
    }
    
    private synchronized void acquire() throws CounterClosedException {
        if (closed)
            throw new CounterClosedException();
        refCount++;
    }
    
    // Closes the helper once the last reservation is released
    private synchronized void releaseReference() {
        // With two reservations, the releases take the count from 2 to 1 and then to 0. Only the
        // release that reaches 0 closes the helper.
        if (--refCount == 0 && !closed) {
            dbHelper.close();
            closed = true;
        }
    }
    
    public Util.Reservation getReservation() {
        // Returns null after the helper has closed, so callers must check the result.
        try { return new CountedReservation(); }
        catch (final CounterClosedException e) { return null; }
    }
}
