/*
 * A BooleanArray builder for kotlinx.serialization. It starts from the given array, grows that
 * array when more room is needed, appends values with add, and build copies out exactly position
 * elements.
 */
@file:Suppress("DEPRECATION_ERROR", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)

package app.core

import kotlinx.serialization.internal.PrimitiveArrayBuilder

class BooleanArrayBuilder(private var array: BooleanArray) : PrimitiveArrayBuilder<BooleanArray>() {

    /**
     * Every element of the given array counts as content.
     */
    private var size = array.size

    /**
     * The backing array is at least 10 long. A 3-element array becomes 10 long, keeping its 3
     * values with false after them, and size stays 3.
     */
    init {
        ensureCapacity(10)
    }

    override val position: Int get() = size

    override fun ensureCapacity(minCapacity: Int) {
        if (array.size < minCapacity) {
            // Growth at least doubles the array: a 10-long array asked for 11 grows to 20.
            val newCapacity = maxOf(minCapacity, array.size * 2)
            array = array.copyOf(newCapacity)
        }
    }

    /**
     * Spare capacity beyond size is left out.
     */
    override fun build(): BooleanArray = array.copyOf(position)

    fun add(value: Boolean  ) {
        ensureCapacity()
        // Writes at the current size and then advances it, so values are kept in the order they
        // were added.
        array[size++] = value
    }
}
