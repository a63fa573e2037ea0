/*
 * Collects doubles into a growable array for kotlinx serialization's primitive-array decoding. It
 * starts after the contents of the given array and returns a copy trimmed to the filled length.
 */
@file:Suppress("DEPRECATION_ERROR", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)

package app.core

import kotlinx.serialization.internal.PrimitiveArrayBuilder
import kotlin.math.max

class DoubleArrayBuilder(array: DoubleArray) : PrimitiveArrayBuilder<DoubleArray>() {

    private var data: DoubleArray = array
    override var position: Int = array.size
        private set

    init {
        ensureCapacity(10)
    }

    fun add(num: Double) {
        ensureCapacity()
        data[position++] = num
    }

    override fun ensureCapacity(capacity: Int) {
        val currentData = data
        if (currentData.size < capacity) {
            // Growth at least doubles: a full 10-slot array that needs room for 11 becomes 20
            // slots.
            data = currentData.copyOf(max(capacity, currentData.size * 2))
        }
    }

    override fun build(): DoubleArray {
        return data.copyOf(position)
    }
}
