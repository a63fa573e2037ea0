/*
 * Abstract item store; subclasses supply reading by position or ids, adding, updating and removal.
 */
package app.core

abstract class ItemRepository {
    abstract fun getItems(position: Int): List<VoteOption>
    abstract fun getItemsByIds(ids: List<Int>): List<PostEntity>
    abstract fun addItem(item: PostEntity)
    abstract fun updateItems(items: List<VoteOption>)
    abstract fun removeItems(ids: List<Int>)
}
