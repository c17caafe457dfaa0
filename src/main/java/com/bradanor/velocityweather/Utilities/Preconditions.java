/*
 * Argument guards that throw NullPointerException for a missing reference and
 * IllegalArgumentException for an empty or too-small value or a wrong type, and otherwise hand the
 * argument back unchanged.
 */
package com.bradanor.velocityweather.Utilities;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Collection;

/**
 * Argument checks used across the SDK. Each check returns its argument so it can be used in
 * assignments.
 */
public final class Preconditions {

    private Preconditions() { }

    public static <T> T checkNotNull(@Nullable T reference) {
        if (reference == null) throw new NullPointerException();
        return reference;
    }

    public static <T> T checkNotNull(@Nullable T reference, @NonNull String message) {
        if (reference == null) throw new NullPointerException(message);
        return reference;
    }

    public static String checkNotEmpty(@Nullable String value, @NonNull String message) {
        // A null value fails here too, but with IllegalArgumentException rather than
        // NullPointerException.
        if (value == null || value.isEmpty()) throw new IllegalArgumentException(message);
        return value;
    }

    public static String checkNotNullOrEmpty(@Nullable String value, @NonNull String message) {
        // Checked first so a null string raises NullPointerException, and only an empty one raises
        // IllegalArgumentException.
        checkNotNull(value, message);
        return checkNotEmpty(value, message);
    }

    public static <T extends Collection<?>> T checkNotNullOrEmpty(@Nullable T collection, @NonNull String message) {
        checkNotNull(collection, message);
        if (collection.isEmpty()) throw new IllegalArgumentException(message);
        return collection;
    }

    public static <T extends Collection<?>> T checkNotNullOrSize(@Nullable T collection, int minSize, @NonNull String message) {
        checkNotNull(collection, message);
        // A minSize of 0 or less accepts any non-null collection; with minSize 2 a one-element
        // list is rejected.
        if (collection.size() < minSize) throw new IllegalArgumentException(message);
        return collection;
    }

    public static <T> T checkInstanceOf(@Nullable Object object, @NonNull Class<T> type) {
        // Class.isInstance is false for null, so null always fails, and the message then names it
        // as null.
        if (!type.isInstance(object)) {
            throw new IllegalArgumentException("expected " + type.getSimpleName() + ", got " + (object == null ? "null" : object.getClass().getSimpleName()));
        }
        return type.cast(object);
    }
}
