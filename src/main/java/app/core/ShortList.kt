/*
 * Collects Short values into a growable ShortArray through the serialization library's primitive
 * builder API; build returns a copy trimmed to the filled count.
 */
@file:Suppress("DEPRECATION_ERROR", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)

package app.core

import kotlinx.serialization.internal.PrimitiveArrayBuilder

class ShortList : PrimitiveArrayBuilder<ShortArray> {
    private var l: ShortArray
    private var size: Int

    constructor(lst: ShortArray): super() {
        l = lst
        size = l.size
        // Reserve a minimal initial capacity
        ensureCapacity(10)
    }

    override fun ensureCapacity(minCapacity: Int) {
        if (l.size < minCapacity) {
            // Grows to the larger of the request and double the length, e.g. a full 10-slot array
            // needing 11 becomes 20.
            l = l.copyOf(maxOf(minCapacity, l.size * 2))
        }
    }

    fun add(n: Short) {
        ensureCapacity()
        l[size++] = n
    }

    override val position: Int get() = size

    override fun build(): ShortArray = l.copyOf(position)
}
