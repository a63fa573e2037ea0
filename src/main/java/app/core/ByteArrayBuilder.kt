package app.core

class ByteArrayBuilder(
    private var buffer: ByteArray,
) : GrowableBuffer<ByteArray>() {

    override var size: Int
        private set

    init {
        // Existing buffer contents count as written, so writes append after them.
        size = buffer.size
        ensureCapacity(10)
    }

    fun writeByte(value: Byte) {
        ensureCapacity()
        buffer[size++] = value
    }

    override fun ensureCapacity(minCapacity: Int) {
        val existingStorage = buffer
        if (existingStorage.size < minCapacity) {
            // Proposes double the current length, e.g. 10 becomes 20.
            buffer = existingStorage.copyOf(newCapacity(minCapacity, existingStorage.size shl 1))
        }
    }

    override fun toByteArray(): ByteArray {
        // Copies only the written bytes, dropping spare capacity.
        return buffer.copyOf(size)
    }
}
