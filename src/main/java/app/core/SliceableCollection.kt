/*
 * A sequence that can also split itself at a position.
 */
package app.core

internal interface SliceableCollection<out T>: Sequence<T> {
    fun take(position: Int): Sequence<T?>

    fun drop(position: Int): Sequence<T?>
}
