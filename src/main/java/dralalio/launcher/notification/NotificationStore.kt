/*
 * Keeps each app's notifications, keyed by package and user, as the listener posts and removes
 * them. Every change ends in changed, which collapses that app's popup, redraws the dots of its
 * tiles on the current list and calls the listeners. onConnected rebuilds everything from the
 * active set and then rereads the media sessions. Within a group, NotificationGroup holds the
 * newest first and replaces a notification posted again under the same key.
 */
package dralalio.launcher.notification

import android.service.notification.StatusBarNotification
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.util.NotificationKey

/**
 * The posted notifications, grouped by app (package and user). It gives tiles their dots, fills
 * the actions popup and writes the notification history.
 */
class NotificationStore(private val launcher: LauncherContext) {
    private val groups = HashMap<NotificationKey, NotificationGroup>()
    private val mediaSession by lazy { MediaSessionMonitor(launcher) }

    fun mediaSession() = mediaSession

    fun onConnected(active: Array<StatusBarNotification>?) {
        // Keys from before the rebuild are notified too, so apps whose notifications are gone lose
        // their dots.
        val old = HashSet(groups.keys)
        groups.clear()
        active?.forEach { add(it) }
        (old + groups.keys).forEach { changed(it) }
        mediaSession.refresh()
    }

    fun onPosted(sbn: StatusBarNotification) {
        add(sbn)
        launcher.notificationHistory().add(sbn)
        changed(NotificationKey(sbn))
    }

    fun onRemoved(sbn: StatusBarNotification) {
        val key = NotificationKey(sbn)
        groups[key]?.let {
            it.remove(sbn.key)
            // An emptied group is dropped, so groupFor then returns null for the app.
            if (it.isEmpty()) groups.remove(key)
        }
        changed(key)
    }

    private fun add(sbn: StatusBarNotification) {
        // Such notifications are not stored, so they never give a dot or a popup row.
        if (!sbn.isClearable && !sbn.isOngoing) return
        groups.getOrPut(NotificationKey(sbn)) { NotificationGroup(launcher) }.put(LauncherNotification(launcher.context, sbn))
    }

    private fun changed(key: NotificationKey) {
        launcher.actionsManager().setExpanded(key, false)
        // Payload 3 redraws the dot of the app's tiles on the list shown.
        val adapter = launcher.adapterFactory.adapter
        adapter.tiles.forEachIndexed { i, tile -> if ((tile as? NotificationTile)?.notificationKey == key) adapter.notifyItemChanged(i, 3) }
        listeners.forEach { it(key) }
    }

    val listeners = ArrayList<(NotificationKey) -> Unit>()

    /** Whether the app's tile gets a dot. */
    fun hasNotifications(key: NotificationKey) =
        launcher.notificationAccess.isEnabled && launcher.notificationAccess.dotsEnabled && groups[key]?.isEmpty() == false

    fun groupFor(key: NotificationKey) = groups[key]

    fun notificationsFor(key: NotificationKey) = groups[key]?.items() ?: emptyList()

    fun getNotifications(key: NotificationKey) = notificationsFor(key)

    /**
     * Searches every group for the notification whose own key matches, not the app key.
     */
    fun findReplyInput(key: String): ReplyInput? =
        groups.values.firstNotNullOfOrNull { group -> group.items().firstOrNull { it.replyInput.notification?.key == key } }?.replyInput

    /** Re-reads the active notifications from the listener, when it is connected. */
    fun refresh() {
        NotificationListener.instance?.let { onConnected(it.activeNotifications) }
    }
}

/** One app's notifications, newest first. */
class NotificationGroup(private val launcher: LauncherContext) {
    private val items = ArrayList<NotificationItem>()

    fun put(notification: LauncherNotification) {
        remove(notification.key)
        // Removing first means an update moves to the front instead of adding a second row;
        // position is the count of rows left, so an app's third notification gets 2.
        items.add(0, NotificationItem(launcher, notification.replyInput, items.size, false))
    }

    fun remove(key: String) {
        items.removeAll { it.replyInput.notification?.key == key }
    }

    fun isEmpty() = items.isEmpty()

    fun items(): List<NotificationItem> = ArrayList(items)

    fun refresh() {
        items.forEach { it.replyInput.refresh() }
    }
}
