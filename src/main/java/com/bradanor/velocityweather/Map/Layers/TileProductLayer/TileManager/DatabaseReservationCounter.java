/*
 * Reference-counts holders of a SQLite helper and closes the helper when the last holder lets go.
 * Constructing a Reservation increments the count under the lock, or fails once the counter is
 * closed, which reserve turns into null. release decrements the count at most once per
 * reservation.
 */
package com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileManager;

import android.database.sqlite.SQLiteOpenHelper;

final class DatabaseReservationCounter {

    private final SQLiteOpenHelper database;

    private int count = 0;
    private boolean closed = false;

    public DatabaseReservationCounter(SQLiteOpenHelper database) {
        this.database = database;
    }

    private synchronized void acquire() throws CounterClosedException {
        if (closed)
            throw new CounterClosedException();
        ++count;
    }

    private synchronized void decrementAndClose() {
    	// Closing happens only on a drop to exactly zero, and a closed counter refuses all new
    	// reservations.
    	if (--count == 0) {
    		if (!closed) {
    			database.close();
    			closed = true;
    		}
    	}
    }

    public final Reservation reserve() {
        try {
            return new Reservation();
        } catch (CounterClosedException ex) {
            return null;
        }
    }
    
    public class Reservation {
    	
    	private boolean released = false;
    	
        public Reservation() throws CounterClosedException {
            acquire();
        }
        
        public void release() {
        	if (!released) {
        		released = true;
        		decrementAndClose();
        	}
        }
    }
}
