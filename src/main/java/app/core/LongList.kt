/*
 * Growable LongArray builder for kotlinx.serialization decoding. It starts from the given array,
 * treats all of it as filled, and build returns a copy trimmed to the count.
 */
@file:Suppress("DEPRECATION_ERROR", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)

package app.core

import kotlinx.serialization.internal.PrimitiveArrayBuilder

class LongList(initial: LongArray) : PrimitiveArrayBuilder<LongArray>() {

    private var values = initial
    private var count = initial.size

    init {
        ensureCapacity(10)
    }

    override fun ensureCapacity(capacity: Int) {
        if (values.size < capacity) {
            // Grows to at least double. For example, an initial array of 3 becomes 10 in init,
            // then 20 once more room is needed.
            values = values.copyOf(maxOf(capacity, values.size * 2))
        }
    }

    fun add(value: Long) {
        // With no argument, the library default asks for room for one more element.
        ensureCapacity()
        values[position] = value
        count++
    }

    override fun build(): LongArray = values.copyOf(position)

    override val position get() = count
}
