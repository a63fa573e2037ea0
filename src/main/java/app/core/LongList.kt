package app.core

/**
 * The array passed in is used as storage directly, and all of its entries count as elements.
 */
class LongList(initial: LongArray) : GrowableBuffer<LongArray>() {

    private var values = initial
    private var count = initial.size

    init {
        ensureCapacity(10)
    }

    override fun ensureCapacity(capacity: Int) {
        if (values.size < capacity) {
            values = values.copyOf(ArrayCapacity.newCapacity(capacity, values.size * 2))
        }
    }

    fun add(value: Long) {
        ensureCapacity()
        values[size()] = value
        count++
    }

    /**
     * Trimmed to the element count, so spare capacity is never returned.
     */
    override fun toArray(): LongArray = values.copyOf(size())

    override fun size() = count
}
