/*
 * List helpers for building a list with a new first element and for walking a list backwards.
 */
package dralalio.launcher.util

fun <T> prepend(list: List<T>, o: T): List<T> {
    return ArrayList<T>(list.size + 1).apply {
        add(o)
        addAll(list)
    }
}

inline fun <T> List<T>.forEachReversed(action: (element: T) -> Unit) {
    val list = this
    if (list.isEmpty()) {
        return
    }
    var i = list.size
    while (--i >= 0) {
        action(list[i])
    }
}
