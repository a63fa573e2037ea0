/*
 * Wraps an iterator and pairs each element with its zero-based position.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.core

class IndexingIterator<out T>(private val iterator: Iterator<T>) : Iterator<IndexedValue<T>> {
    private var index = 0
    override fun hasNext(): Boolean = iterator.hasNext()
    override fun next(): IndexedValue<T> {
        val currentIndex = index++
        // The index wrapped past Int.MAX_VALUE
        if (currentIndex < 0) throwIndexOverflow()
        // The count advances before the inner next() runs, so an inner throw still consumes an
        // index.
        return IndexedValue(currentIndex, iterator.next())
    }
}
