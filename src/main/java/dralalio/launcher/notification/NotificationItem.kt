package dralalio.launcher.notification

import dralalio.launcher.core.LauncherContext

/**
 * A notification row of the actions popup. Deactivating it dismisses the notification.
 */
class NotificationItem(
        val owner: LauncherContext,
        val replyInput: ReplyInput,
        val position: Int,
        val expanded: Boolean,
        val actions: List<Any?> = emptyList()
) {
    /** The notification this row was made for. */
    val itemInfo: LauncherNotification = replyInput.notification!!

    fun withActions(actions: List<Any?>) = NotificationItem(owner, replyInput, position, expanded, actions)

    fun setActive(active: Boolean) {
        if (!active) {
            replyInput.notification?.let { NotificationListener.instance?.cancelNotification(it.key) }
        }
    }
}
