package dralalio.launcher.notification

import android.app.Notification
import android.service.notification.StatusBarNotification
import java.text.DateFormat
import java.util.Date

/**
 * The log of posted notifications since start (newest last, at most 200), for the notification
 * log dialog.
 */
class NotificationHistory {
    private val lines = ArrayList<String>()

    fun add(sbn: StatusBarNotification) {
        val title = sbn.notification.extras.getCharSequence(Notification.EXTRA_TITLE)
        synchronized(lines) {
            lines += "${DateFormat.getDateTimeInstance().format(Date(sbn.postTime))} ${sbn.packageName}: $title"
            if (lines.size > 200) lines.removeAt(0)
        }
    }

    /** The log as it is now, or null when nothing was posted. */
    fun latest(): Log? = synchronized(lines) { if (lines.isEmpty()) null else Log(lines.joinToString("\n")) }

    class Log(private val text: String) {
        fun text() = text
    }
}
