/*
 * Declares an ordered store of WidgetEntry items with adding, removing, reordering, index lookup,
 * id queries and reload.
 */
package app.core

interface AppRepository {
    val items: Array<WidgetEntry>
    fun add(element: WidgetEntry)
    fun remove(data: WidgetEntry)
    fun move(fromIndex: Int, toIndex: Int)
    fun swap(index1: Int, index2: Int)
    fun removeAt(index: Int)
    fun indexOf(userId: Long): Int?
    fun queryIds(pfx: String, seed: Long): IntArray
    fun reload()
}
