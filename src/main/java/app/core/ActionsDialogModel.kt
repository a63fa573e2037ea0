/*
 * Backs a dialog for one item that shows its notifications and their reply actions. It exposes the
 * selected notification and a progress flag as LiveData for the ReplyPanel built by createItem.
 * The constructor passes the initial notifications through updateViewsOnNotificationChange, which
 * fills the repository and then swaps in per-notification filtered actions computed on a
 * background dispatcher. onNotificationsChanged runs updateNotifications either at once or after a
 * 400 ms debounce. updateNotifications takes its single-notification path once tryShowNotification
 * has set notificationShown.
 */
package app.core

import android.graphics.Point
import androidx.lifecycle.MutableLiveData
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.notification.ActionNotification
import dralalio.launcher.notification.NotificationItem
import dralalio.launcher.notification.ReplyFilter
import dralalio.launcher.ui.HomeActivity
import dralalio.launcher.util.logError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ActionsDialogModel(context: LauncherContext, val args: ItemInfo, val anchorPoint: Point,
                         notifications: List<NotificationItem>,
                         private val actions: List<ActionInfo>) : DialogModel(context) {
    val repository = NotificationRepository(context, actions)

    val progressVisible = MutableLiveData<Boolean>(false)
    val selectedNotification = MutableLiveData<ActionNotification>()

    private val cache = context.actionsManager()
    private val notificationManager = context.notificationStore()

    private var notificationJob: Job? = null
    /**
     * Set only by tryShowNotification and never reset here; it picks the branch in
     * updateNotifications and is needed for hasActiveNotification to return true.
     */
    private var notificationShown = false

    init {
        if (args is AppTarget) {
            repository.prefetch()
        }

        updateViewsOnNotificationChange(notifications)
        reloadNotifications()
    }

    private fun updateViewsOnNotificationChange(notifications: List<NotificationItem>) {
        repository.update(notifications)

        // canShowNotifications returns false, so this is false. The selection is the first item's
        // notification only when exactly one item is passed, for example 3 items give null.
        // Passing true as the second argument runs the stale-cache check.
        val singleNotificationMode = canShowNotifications() && notifications.isNotEmpty()
        setSelectedNotification(if (notifications.size != 1 && !singleNotificationMode) null
                else notifications.first().replyInput.notification, !singleNotificationMode)

        // An empty list gives false, hiding progress.
        val loading = notifications.any { it.replyInput.isPending() }
        progressVisible.value = loading

        if (notifications.any { it.replyInput.isReplyable() }) {
            // Filled inside withContext on Dispatchers.Default and read only after withContext
            // returns, so every write is done before the read.
            val replacements = ArrayList<Triple<NotificationItem, List<ActionInfo>, Int>>()
            owner.launch {
                withContext(Dispatchers.Default) {
                    notifications.forEachIndexed { index, item ->
                        if (item.replyInput.isReplyable()) {
                            // This shadows the constructor's action list; an item is replaced only
                            // when the filter leaves at least one action.
                            val actions = ReplyFilter.filter(item.replyInput, actions)
                            if (!actions.isEmpty()) {
                                replacements += Triple(item, actions, index)
                            }
                        }
                    }
                }

                if (replacements.isNotEmpty()) {
                    // The copy keeps the original order and only the collected indexes change;
                    // with replyable matches at 0 and 2, index 1 stays as it was.
                    val updated = ArrayList(notifications)
                    for ((item, actions, index) in replacements) {
                        updated[index] = item.withActions(actions)
                    }
                    repository.update(updated)
                }
            }
        }
    }

    private fun updateNotifications() {
        if (notificationShown) {
            val selectedNotification = this.selectedNotification.value
            if (selectedNotification != null) {
                val replyInput = notificationManager.findReplyInput(selectedNotification.key)
                if (replyInput != null) {
                    // The reply is cleared before the refresh on the main dispatcher. The
                    // refreshed notification is added to the repository, and progress is hidden
                    // only if one remains.
                    replyInput.clearReply()

                    owner.launch {
                        withContext(Dispatchers.Main) { replyInput.refresh() }

                        val newNotification = replyInput.notification
                        if (newNotification != null) {
                            repository.add(NotificationItem(owner, replyInput, -1, true))
                            progressVisible.value = false
                        }

                        // No stale-cache check here, and the selection becomes null when the
                        // refresh leaves no notification.
                        setSelectedNotification(newNotification, false)
                    }

                    // Returning skips closeActions; reaching it means no selection or no reply
                    // input for its key.
                    return
                }
            }

            owner.actionsManager().closeActions()
        } else {
            val notifications = notificationManager.notificationsFor(args.resources)

            // The dialog closes only when there is nothing to show and the repository is idle.
            // Otherwise each reply input is cleared, then refreshed on the main dispatcher before
            // the views are rebuilt.
            if (notifications.isEmpty() && repository.isIdle()) {
                owner.actionsManager().closeActions()
            } else {
                for (item in notifications) {
                    item.replyInput.clearReply()
                }

                owner.launch {
                    withContext(Dispatchers.Main) {
                        for (item in notifications) {
                            item.replyInput.refresh()
                        }
                    }

                    updateViewsOnNotificationChange(notifications)
                }
            }
        }
    }

    private fun reloadNotifications() {
        try {
            // Refresh failures are logged and swallowed, so init and onNotificationsChanged carry
            // on.
            notificationManager.groupFor(args.resources)?.refresh()
        } catch (e: Exception) {
            e.logError()
        }
    }

    private fun refreshCacheIfStale() {
        val pending = cache.pendingReply
        // A pending reply survives only if it is under 600 * 1000 ms (ten minutes) old, the item
        // is an app and the reply came from that app; otherwise it is cleared.
        val allow = pending != null && (System.currentTimeMillis() - pending.timestamp) < 600 * 1000
                && args is AppTarget && pending.source == args.componentKey
        if (!allow) {
            cache.clearPendingReply()
        }
    }

    private fun canShowNotifications(): Boolean {
        return false
    }

    /**
     * With shortcutNotification true, a stale or foreign pending reply is dropped before the value
     * is published.
     */
    private fun setSelectedNotification(selectedNotification: ActionNotification?, shortcutNotification: Boolean) {
        if (shortcutNotification) {
            refreshCacheIfStale()
        }

        this.selectedNotification.value = selectedNotification
    }

    override fun createItem(activity: HomeActivity) = ReplyPanel(owner, activity, this)

    fun onNotificationsChanged(allowSync: Boolean) {
        // Cancels a pending debounced run so only the latest change is applied; a synchronous call
        // also discards it.
        notificationJob?.cancel()
        if (allowSync) {
            updateNotifications()
            reloadNotifications()
        } else {
            notificationJob = owner.launch {
                // debounce: a newer change cancels this job before it runs
                delay(400)
                updateNotifications()
                reloadNotifications()
                notificationJob = null
            }
        }
    }

    fun tryShowNotification(selectedNotification: ActionNotification): Boolean {
        // Only one notification can be shown at a time; it fails while any selection exists.
        if (this.selectedNotification.value != null) {
            return false
        }

        notificationShown = true
        setSelectedNotification(selectedNotification, true)
        updateNotifications()

        return true
    }

    fun dismissNotifications() {
        // Marks every item in this item's group inactive; without a group nothing happens.
        val group = notificationManager.groupFor(args.resources)
        group?.items()?.let {
            for (item in it) {
                item.setActive(false)
            }
        }
    }

    fun hasActiveNotification(): Boolean {
        return selectedNotification.value != null && notificationShown
    }

    override fun onActivated() {
        // Stops a pending debounced refresh so it cannot run after activation.
        notificationJob?.cancel()

        super.onActivated()
    }

    companion object
}
