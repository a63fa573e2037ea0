package dralalio.launcher.notification

import android.app.Notification
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View

/**
 * What a notification offers to the views that show it: the inline reply state for the actions
 * popup, and for the media tile the notification's artwork and its tap.
 */
class ReplyInput(notification: LauncherNotification?) {
    var notification: LauncherNotification? = notification
        private set
    private var pending = false
    private var context: Context? = notification?.context

    fun isPending() = pending

    fun setPending() {
        pending = true
    }

    fun isReplyable() = notification?.replyAction != null

    fun clearReply() {
        pending = false
    }

    /** Reads the notification again from the listener; null once it is gone. */
    fun refresh() {
        val key = notification?.key ?: return
        val active = NotificationListener.instance?.activeNotifications ?: return
        notification = active.firstOrNull { it.key == key }?.let { LauncherNotification(notification!!.context, it) }
    }

    fun attach(context: Context) {
        this.context = context
    }

    fun getStrokeColor() = notification?.notification?.color ?: Notification.COLOR_DEFAULT

    val isArtworkEnabled get() = notification?.notification?.getLargeIcon() != null

    /** A media-style notification gets the wide tile. */
    val isWide get() = notification?.notification?.extras?.containsKey(Notification.EXTRA_MEDIA_SESSION) == true

    fun loadArtwork(): Drawable? = context?.let { notification?.notification?.getLargeIcon()?.loadDrawable(it) }

    /** Opens the notification's own target, when it has one. */
    fun consumeClick(view: View): Boolean {
        val intent = notification?.notification?.contentIntent ?: return false
        return try {
            intent.send()
            true
        } catch (e: Exception) {
            false
        }
    }

    fun isEnabled(default: Boolean) = notification != null || default
}
