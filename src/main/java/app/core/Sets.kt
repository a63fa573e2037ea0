/*
 * Holds set helpers: optimizeReadOnlySet maps size 0 to the empty set and size 1 to a one-element
 * set, and returns larger sets unchanged.
 */
package app.core

fun <T> emptySet(): Set<T> = kotlin.collections.emptySet()

fun <T> optimizeReadOnlySet(set: Set<T>): Set<T> = when (set.size) {
    0 -> emptySet()
    1 -> setOf(set.iterator().next())
    else -> set
}

fun <T> setOf(vararg elements : T) : Set<T> = if(elements.size > 0) elements.toSet() else emptySet<T>()
