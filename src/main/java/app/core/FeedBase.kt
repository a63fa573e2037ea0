/*
 * Base for feeds identified by id and type, where single-item add, remove and replace wrap the
 * item in a one-element list and delegate to the subclass's batch methods.
 */
package app.core

import dralalio.launcher.core.DeviceConfig

abstract class FeedBase(
    protected val launcher: FeedRegistry,
    protected val repository: DeviceConfig,
    val id: Int,
    val type: Int,
) {
    fun add(item: FeedItem) {
        addAll(listOf(item))
    }

    abstract fun addAll(items: List<FeedItem>)

    fun remove(item: FeedItem) {
        removeAll(listOf(item))
    }

    abstract fun removeAll(items: List<FeedItem>)

    fun replace(item: FeedItem) {
        replaceAll(listOf(item))
    }

    abstract fun replaceAll(items: List<FeedItem>)

    abstract fun canSelect(): Boolean
}
