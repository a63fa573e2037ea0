package app.core

import android.graphics.Point
import android.view.View
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.notification.NotificationInfo
import dralalio.launcher.notification.NotificationItem
import dralalio.launcher.util.AppKey
import dralalio.launcher.util.NotificationKey
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Open actions are not stored here; every query reads the launcher's playback holder, so whatever
 * model is current there decides what this class acts on.
 */
class ActionsManager(private val launcher: LauncherContext) {

    /**
     * Stays set until clearPendingReply; rememberPendingReply overwrites it only for non-empty
     * input on an AppTarget model.
     */
    var pendingReply: PendingReply? = null
        private set

    fun setExpanded(key: NotificationKey? = null, expanded: Boolean = false) {
        // applies only when no key is given or the key belongs to the item whose actions are open
        activeActions?.takeIf { key == null || key == it.args.resources }
            ?.onNotificationsChanged(expanded)
    }

    private suspend fun loadActionNotifications(item: FeedItem): List<NotificationItem> {
        launcher.notificationManager.refresh()
        // Read after refresh() finishes, since this runs sequentially inside the coroutine.
        val notifications = launcher.notificationManager.getNotifications(item.resources)
        // The values are discarded; these reads are kept only for what the getters do, with
        // largeIcon read on the IO dispatcher.
        notifications.forEach {
            it.itemInfo.appLabel
        }
        withContext(Dispatchers.IO) {
            notifications.forEach {
                it.itemInfo.largeIcon
            }
        }
        return notifications
    }

    fun scrollToPosition(position: Int) {
        activeActions?.repository?.scrollToPosition(position)
    }

    fun open(item: FeedItem, view: View) {
        // Shortcuts load first, then notifications; the dialog model is built only after both
        // finish.
        launcher.launch {
            val shortcuts = loadActionShortcuts(item)
            val notifications = loadActionNotifications(item)
            // Destructuring takes the first two array slots, the view's on-screen x and y.
            val (left, top) = IntArray(2)
                    .also { view.getLocationOnScreen(it) }
            // Example: a view at (100, 200) sized 81×40 gives 81/2f = 40.5, truncated to 40, so
            // the center is (140, 220).
            val center = Point(
                    left + (view.width / 2f).toInt(),
                    top + (view.height / 2f).toInt())
            val model = ActionsDialogModel(launcher, item, center, notifications, shortcuts)
            // Making the model current is what makes activeActions return it.
            launcher.playbackHolder().setCurrent(model)
            launcher.homeActivity.searchController.show()
        }
    }

    fun rememberPendingReply(model: ActionsDialogModel, input: CharSequence?) {
        // Null or empty input returns early and keeps any earlier pending reply.
        if (input.isNullOrEmpty()) {
            return
        }
        (model.args as? AppTarget)?.let {
            // The timestamp is wall-clock milliseconds taken when the reply is remembered.
            pendingReply = PendingReply(it.componentKey, System.currentTimeMillis(), input)
        }
    }

    fun insertSmartReply(info: NotificationInfo, text: CharSequence?) {
        // try to show this notification in the open actions
        hasNotification(info)
        // post the reply text to be inserted
        launcher.eventBus.post(LauncherAction.INSERT_SMART_REPLY, text)
    }

    fun closeActions(): Boolean {
        if (!hasActiveActions()) {
            return false
        }
        // Releasing the holder's current model is what closes the open actions.
        launcher.playbackHolder().release(false)
        return true
    }

    fun hasNotification(info: NotificationInfo): Boolean {
        // False both when no actions are open and when the model cannot show the notification.
        return activeActions?.tryShowNotification(info) == true
    }

    /**
     * Computed on each access; a current model of any other type yields null.
     */
    val activeActions: ActionsDialogModel?
        get() = launcher.playbackHolder().current as? ActionsDialogModel

    private suspend fun loadActionShortcuts(item: FeedItem) = withContext(Dispatchers.IO) {
        val shortcuts = launcher.shortcuts.getItemsFor(item)
        // Each shortcut's index is its position in the list returned by getItemsFor.
        shortcuts.mapIndexed { i, info -> ShortcutItem(launcher, info, i) }
    }

    fun clearPendingReply() {
        pendingReply = null
    }

    class PendingReply(
            val source: AppKey,
            val timestamp: Long,
            val text: CharSequence)

    fun hasActiveActions(): Boolean {
        return activeActions != null
    }

    companion object
}
