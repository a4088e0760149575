/*
 * Static helpers that create, guard and join maps and collections, each a thin wrapper over JDK
 * collections and streams.
 */
package org.zenritec.sdk.toolkit.util.collection;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

public final class CollUtil {

    private CollUtil() {
    }

    public static <K, V> Map<K, V> map() {
        return new HashMap<>();
    }

    /**
     * Immutable one-entry map; a put on it throws UnsupportedOperationException.
     */
    public static <K, V> Map<K, V> unmodifiableMap(K key, V value) {
        return Collections.singletonMap(key, value);
    }

    public static <K, V> Map<K, V> unmodifiableMap(Map<? extends K, ? extends V> map) {
        // A read-only view, so later changes to the given map still show through it.
        return Collections.unmodifiableMap(map);
    }

    public static boolean isNotEmptyColl(Collection<?> coll) {
        return coll != null && !coll.isEmpty();
    }

    public static boolean isEmptyMap(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static String joinIterable(Iterable<?> iterable, String separator) {
        // Each element goes through String.valueOf, so a null element is written as null: [1,
        // null] joined with ", " gives "1, null".
        return StreamSupport.stream(iterable.spliterator(), false).map(String::valueOf)
            .collect(Collectors.joining(separator));
    }

}
