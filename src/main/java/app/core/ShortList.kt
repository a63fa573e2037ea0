package app.core

/**
 * Wraps the given array without copying, so its contents count as the list.
 */
class ShortList : GrowableBuffer<ShortArray> {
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
            // Keeps the first elements; new slots stay zero until add writes them.
            l = l.copyOf(grownCapacity(minCapacity, l.size * 2))
        }
    }

    fun add(n: Short) {
        ensureCapacity()
        l[size++] = n
    }

    override fun size(): Int = size

    override fun toArray(): ShortArray = l.copyOf(size())
}
