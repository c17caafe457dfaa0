/*
 * Null-tolerant collection checks in which a null collection always counts as empty. As a result,
 * getFirst and getLast return null instead of throwing on null or empty input.
 */
package com.bradanor.velocityweather.Utilities;

import android.support.annotation.Nullable;

import java.util.Collection;
import java.util.List;

public final class CollectionUtils {

    private CollectionUtils() { }

    public static boolean isEmpty(@Nullable Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean notEmpty(@Nullable Collection<?> collection) {
        return !isEmpty(collection);
    }

    /**
     * Null for a null or empty list.
     */
    @Nullable
    public static <T> T getFirst(@Nullable List<T> list) {
        return isEmpty(list) ? null : list.get(0);
    }

    @Nullable
    public static <T> T getLast(@Nullable List<T> list) {
        // size() - 1 is reached only for a non-empty list, so the index is at least 0.
        return isEmpty(list) ? null : list.get(list.size() - 1);
    }
}
