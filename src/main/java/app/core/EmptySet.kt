package app.core

/**
 * Slicing an empty collection stays empty, so take and drop return this same instance.
 */
private object EmptySet : ReadableList, SliceableCollection {
    override fun iterator(): Iterator<Int> = EmptyIteratorHolder.iterator
    override fun take(n: Int): EmptySet = this
    override fun drop(n: Int): EmptySet = this
}
