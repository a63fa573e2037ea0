package app.core

internal interface SliceableCollection<out T>: ReadableList<T> {
    /**
     * Returned lists have nullable elements, unlike this collection's own.
     */
    fun take(position: Int): ReadableList<T?>

    fun drop(position: Int): ReadableList<T?>
}
