/*
 * Collects floats into a growable array for kotlinx.serialization and returns a copy trimmed to
 * the elements written.
 */
@file:Suppress("DEPRECATION_ERROR", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)

package app.core

import kotlinx.serialization.internal.PrimitiveArrayBuilder

class FloatArrayBuilder(values: FloatArray) : PrimitiveArrayBuilder<FloatArray>() {

    private var data = values
    private var size = values.size

    init {
        ensureCapacity(10)
    }

    fun add(value: Float) {
        ensureCapacity()
        data[size++] = value
    }

    override val position get() = size

    override fun ensureCapacity(desired: Int) {
        if (data.size < desired) {
            // The array grows to at least double its size, so with 10 slots and 11 requested it
            // becomes 20. A request that already fits leaves it unchanged.
            data = data.copyOf(maxOf(desired, data.size * 2))
        }
    }

    override fun build(): FloatArray {
        // Trimming to position drops the unused slots that growth left behind.
        return data.copyOf(position)
    }
}
