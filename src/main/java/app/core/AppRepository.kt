package app.core

interface AppRepository {
    val items: Array<LaunchEntry>
    fun add(element: LaunchEntry)
    fun remove(data: LaunchEntry)
    fun move(fromIndex: Int, toIndex: Int)
    fun swap(index1: Int, index2: Int)
    fun removeAt(index: Int)
    /**
     * Null rather than -1 signals that no entry matches.
     */
    fun indexOf(userId: Long): Int?
    fun queryIds(pfx: String, seed: Long): IntArray
    fun reload()
}
