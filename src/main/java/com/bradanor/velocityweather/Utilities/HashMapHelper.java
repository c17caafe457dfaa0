/*
 * A reverse lookup on a map.
 */
package com.bradanor.velocityweather.Utilities;

import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class HashMapHelper {

    private HashMapHelper() { }

    /**
     * Every key whose value equals the given one; a new set, so the map may be changed while it is
     * walked.
     */
    public static <K, V> Set<K> getKeysByValue(Map<K, V> map, V value) {
        Set<K> keys = new HashSet<>();
        for (Map.Entry<K, V> entry : map.entrySet()) {
            // Objects.equals lets a null value match entries that hold null. The result is a
            // HashSet, so it does not keep the map's order, and it is empty when nothing matches.
            if (Objects.equals(value, entry.getValue())) {
                keys.add(entry.getKey());
            }
        }
        return keys;
    }
}
