/*
 * Orders preview items by their title text, and compareValues places null titles first.
 */
package app.core

internal class WidgetInfoComparator<T : WidgetStackPreviewItem> : Comparator<T> {
    override fun compare(a: T?, b: T?): Int {
        return compareValues(a!!.title?.toString(), b!!.title?.toString())
    }
}
