/*
 * Accumulates bytes after the contents of a starting array. The position begins at that array's
 * length, writeByte appends at position, and build returns a copy cut to position.
 */
@file:Suppress("DEPRECATION_ERROR", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)

package app.core

import kotlinx.serialization.internal.PrimitiveArrayBuilder

class ByteArrayBuilder(
    private var buffer: ByteArray,
) : PrimitiveArrayBuilder<ByteArray>() {

    override var position: Int
        private set

    init {
        position = buffer.size
        ensureCapacity(10)
    }

    fun writeByte(value: Byte) {
        ensureCapacity()
        buffer[position++] = value
    }

    override fun ensureCapacity(minCapacity: Int) {
        val existingStorage = buffer
        if (existingStorage.size < minCapacity) {
            // Grows to the larger of the request and double the current size; e.g. a 4-byte start
            // grows to max(10, 8) = 10 in init.
            buffer = existingStorage.copyOf(maxOf(minCapacity, existingStorage.size shl 1))
        }
    }

    override fun build(): ByteArray {
        return buffer.copyOf(position)
    }
}
