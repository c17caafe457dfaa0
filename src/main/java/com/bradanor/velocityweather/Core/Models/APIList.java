package com.bradanor.velocityweather.Core.Models;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * APIList<> class.
 * A list of API models backed by an internal list.
 */

public class APIList<T extends APIModel> extends APIModel implements List<T> {

    // Internal list
    private ArrayList<T> items = new ArrayList<>();

    // Initialize the known count
    private int knownCount = -1;

    public APIList() {

    }

    /**
     * Copies the given list, so later changes to the caller's list do not reach this one. The
     * assert runs only when assertions are enabled; otherwise a null list fails in the ArrayList
     * copy with a NullPointerException.
     */
    public APIList(List<? extends T> all)
    {
        assert all != null;
        items = new ArrayList<>(all);
    }

    /**
     * Performs a search of items in the list with matching search parameters
     *
     * @param query text to use to find within list attributes
     * @return APIList of matched items.
     */
    public APIList<T> search(String query) {

        // The result is a new list holding the same item references, and this list is left
        // unchanged. The pattern is compiled once per call and ignores case. Example: query "tor"
        // matches "Tornado" but not "Storm", because the match must begin a word. Regex characters
        // in the query are matched literally.
        APIList<T> files = new APIList<>();
        // The query is matched as literal text at the start of a word
        Pattern myPattern = Pattern.compile("(?i).*\\b" + Pattern.quote(query) + ".*");

        // For every item in the list
        for (T item: this) {
            // Only each item's toString() is searched, so what can be found depends on how the
            // item type formats itself.
            Matcher myMatcher = myPattern.matcher(item.toString()); // search the item's text
            if (myMatcher.find()) {
                files.add(item);
            }
        }

        // return results
        return files;
    }

    /**
     * @return If a count was stored use it otherwise use the internal list count.
     */
    public int getCount() {
        if (knownCount != -1) {
            return knownCount;
        }
        return size();
    }

    @Override
    public void add(int index, T object) {
        this.items.add(index, object);
    }

    @Override
    public boolean add(T object) {
        return this.items.add(object);
    }

    @Override
    public boolean addAll(int index, @NonNull Collection<? extends T> collection) {
        return this.items.addAll(index, collection);
    }

    @Override
    public boolean addAll(@NonNull Collection<? extends T> collection) {
        return this.items.addAll(collection);
    }

    @Override
    public void clear() {
        this.items.clear();
    }

    @Override
    public boolean contains(Object object) {
        return this.items.contains(object);
    }

    @Override
    public boolean containsAll(@NonNull Collection<?> collection) {
        return this.items.containsAll(collection);
    }

    @Override
    public boolean equals(Object o) {
        return o != null && this.getClass().equals(o.getClass()) && this.items.equals(o);
    }

    @Override
    public T get(int index) {
        return this.items.get(index);
    }

    @Override
    public int indexOf(Object object) {
        return this.items.indexOf(object);
    }

    @Override
    public boolean isEmpty() {
        return this.items.isEmpty();
    }

    @NonNull
    @Override
    public Iterator<T> iterator() {
        // The iterator is fail-fast: adding or removing items other than through it while
        // iterating throws ConcurrentModificationException.
        return this.items.iterator();
    }

    @Override
    public int lastIndexOf(Object object) {
        return this.items.lastIndexOf(object);
    }

    @Override
    public ListIterator<T> listIterator() {
        return this.items.listIterator();
    }

    @NonNull
    @Override
    public ListIterator<T> listIterator(int location) {
        return this.items.listIterator(location);
    }

    @Override
    public T remove(int location) {
        return this.items.remove(location);
    }

    @Override
    public boolean remove(Object object) {
        return this.items.remove(object);
    }

    @Override
    public boolean removeAll(@NonNull Collection<?> collection) {
        return this.items.removeAll(collection);
    }

    @Override
    public boolean retainAll(@NonNull Collection<?> collection) {
        return this.items.retainAll(collection);
    }

    @Override
    public T set(int index, T object) {
        return this.items.set(index, object);
    }

    @Override
    public int size() {
        return this.items.size();
    }

    @NonNull
    @Override
    public List<T> subList(int start, int end) {
        // Returns a view of the internal list. Writes through it change this list, and structural
        // changes made directly to this list invalidate the view.
        return this.items.subList(start, end);
    }

    @NonNull
    @Override
    public Object[] toArray() {
        return this.items.toArray();
    }

    @NonNull
    @Override
    public <T1> T1[] toArray(@NonNull T1[] array) {
        return this.items.toArray(array);
    }

}
