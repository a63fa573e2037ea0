package dralalio.launcher.notification

import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification

/**
 * The system's notification listener. While the home screen is active (register), posted and
 * removed notifications go to the launcher's NotificationStore; registering again re-reads the
 * active ones.
 */
class NotificationListener : NotificationListenerService() {

    override fun onListenerConnected() {
        instance = this
        target?.onConnected(activeNotifications)
    }

    override fun onListenerDisconnected() {
        instance = null
    }

    override fun onNotificationPosted(sbn: StatusBarNotification) {
        target?.onPosted(sbn)
    }

    override fun onNotificationRemoved(sbn: StatusBarNotification) {
        target?.onRemoved(sbn)
    }

    companion object {
        var instance: NotificationListener? = null
            private set
        private var target: NotificationStore? = null

        fun register(target: NotificationStore) {
            this.target = target
            instance?.let { target.onConnected(it.activeNotifications) }
        }

        fun unregister() {
            target = null
        }
    }
}
