package app.core

/**
 * Small helpers for the feeds' read-only item lists.
 */
object CollectionUtils {
    fun <T> emptyList(): List<T> = kotlin.collections.emptyList()

    fun <T> contains(list: List<T>, item: T) = list.contains(item)

    fun <T> indexOf(list: List<T>, item: T) = list.indexOf(item)

    /** A new list with the items of [first] followed by those of [second]. */
    fun <T> concat(first: List<T>, second: List<T>): List<T> = first + second
}
