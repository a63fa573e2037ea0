/*
 * Int sequence object whose take and drop ignore n and return this same object; iteration is
 * handed to EmptyIterator.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.core

private object EmptySet : Sequence<Int>, SliceableCollection<Int> {
    override fun iterator(): Iterator<Int> = EmptyIterator
    override fun take(n: Int): EmptySet = this
    override fun drop(n: Int): EmptySet = this
}
