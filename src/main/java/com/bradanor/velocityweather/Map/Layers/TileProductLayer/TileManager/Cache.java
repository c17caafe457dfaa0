/*
 * Pools reusable objects behind a lock: get takes the most recently returned object, or builds one
 * through the factory when the pool is empty. put pushes an object to the front and drops the
 * oldest once more than capacity are held. flush empties the pool for good.
 */
package com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileManager;

import java.util.LinkedList;

public class Cache<U> {

    final LinkedList<U> entries;
    final int capacity;
    final ObjectFactory<U> factory;

    boolean flushed = false;

    public Cache(int capacity, ObjectFactory<U> factory) {
        this.entries = new LinkedList<U>();
        this.capacity = capacity;
        this.factory = factory;
    }

    private synchronized U removeFirstEntry() {
        if (entries.isEmpty())
            return null;
        else
            return entries.removeFirst();
    }

    private synchronized U addFirstEntry(U entry) {
        // After flush nothing is pooled again, so every later get builds a new object.
        if (flushed) {
            return entry;
        } else {
            entries.addFirst(entry);
            if (entries.size() > capacity)
                return entries.removeLast();
            else
                return null;
        }
    }

    public U get() {
        U entry = removeFirstEntry();
        if (entry == null)
            return factory.create();
        else
            return entry;
    }

    public void put(U entry) {
        addFirstEntry(entry);
    }

    public void flush() {
        flushed = true;
        while (removeFirstEntry() != null) {}
    }
}
