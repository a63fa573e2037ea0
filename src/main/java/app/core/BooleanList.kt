package app.core

class BooleanList(private var array: BooleanArray) : GrowableBuffer<BooleanArray>() {

    /**
     * Every element of the given array counts as content.
     */
    private var size = array.size

    init {
        ensureCapacity(10)
    }

    override fun size(): Int = size

    override fun ensureCapacity(minCapacity: Int) {
        if (array.size < minCapacity) {
            val newCapacity = ArrayCapacity.grow(minCapacity, array.size * 2)
            array = array.copyOf(newCapacity)
        }
    }

    /**
     * Spare capacity beyond size is left out.
     */
    override fun toArray(): BooleanArray = array.copyOf(size())

    fun add(value: Boolean  ) {
        ensureCapacity()
        array[size++] = value
    }
}
