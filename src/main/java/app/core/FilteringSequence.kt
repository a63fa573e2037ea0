/*
 * Lazily yields only the source elements whose predicate result equals sendWhen; each iterator
 * reads ahead to one buffered match, so calling hasNext can consume source elements.
 */
package app.core

class FilteringSequence<T>(
        private val source: Sequence<out T>,
        private val sendWhen: Boolean,
        private val predicate: Function1<in T, Boolean>
) : Sequence<T> {

    override fun iterator(): Iterator<T> = object : Iterator<T> {
        // -1 means no search yet, 1 means nextItem holds a match, and 0 means the source is
        // exhausted.
        private var state = -1
        private var nextItem: T? = null
        private val delegate = source.iterator()

        private fun advance() {
            while(delegate.hasNext()) {
                val next = delegate.next()
                if(predicate.invoke(next) == sendWhen) {
                    nextItem = next
                    state = 1
                    return
                }
            }
            state = 0
        }

        override fun hasNext(): Boolean {
            if (state == -1)
                advance()
            return state == 1
        }

        override fun next(): T {
            if (state == -1)
                advance()
            if (state == 0)
                throw NoSuchElementException()
            val result = nextItem
            nextItem = null
            // Resetting to -1 makes the following hasNext or next search the source again.
            state = -1
            @Suppress("UNCHECKED_CAST")
            return result as T
        }
    }
}
