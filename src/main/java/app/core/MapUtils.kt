/*
 * Looks up a key strictly: MapWithDefault maps answer through getOrImplicitDefault, other maps
 * throw NoSuchElementException for an absent key.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.core

import java.util.NoSuchElementException

public fun <K, V> Map<K, V>.getValue(key: K): V {
    if (this is MapWithDefault<*, *>) {
        return (this as MapWithDefault<K, V>).getOrImplicitDefault(key)
    }
    val value = get(key)
    // A stored null is returned when its key is present; only a null from an absent key throws.
    if (value == null && !containsKey(key)) {
        throw NoSuchElementException("Key $key is missing in the map.")
    }
    return value as V
}
