package dralalio.launcher.notification

import android.app.Notification
import android.app.RemoteInput
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.service.notification.StatusBarNotification
import dralalio.launcher.core.LauncherContext

typealias ActionNotification = LauncherNotification
typealias NotificationInfo = LauncherNotification

/**
 * One posted notification as the actions popup shows it, with its inline reply action if it has
 * one.
 */
class LauncherNotification(val context: Context, val sbn: StatusBarNotification) {
    val key: String = sbn.key
    val notification: Notification = sbn.notification
    val replyInput by lazy { ReplyInput(this) }

    /** The first action that takes free-form text. */
    val replyAction: Notification.Action? =
        notification.actions?.firstOrNull { a -> a.remoteInputs?.any { it.allowFreeFormInput } == true }

    val action: Notification.Action
        get() = replyAction ?: Notification.Action.Builder(null, "", null).build()

    /** The posting app's label, read once. */
    val appLabel: CharSequence by lazy {
        context.packageManager.run { getApplicationLabel(getApplicationInfo(sbn.packageName, 0)) }
    }

    /** The notification's large icon, loaded once; the first read is slow, so it is made off the main thread. */
    val largeIcon: Drawable? by lazy { notification.getLargeIcon()?.loadDrawable(context) }

    val title: CharSequence? get() = notification.extras.getCharSequence(Notification.EXTRA_TITLE)
    val text: CharSequence? get() = notification.extras.getCharSequence(Notification.EXTRA_TEXT)

    /** Sends the text through the reply action; false when there is none or sending failed. */
    fun reply(launcher: LauncherContext, text: CharSequence?): Boolean {
        val action = replyAction ?: return false
        val results = Bundle()
        action.remoteInputs.forEach { results.putCharSequence(it.resultKey, text) }
        val intent = Intent()
        RemoteInput.addResultsToIntent(action.remoteInputs, intent, results)
        return try {
            action.actionIntent.send(launcher.context, 0, intent)
            replyInput.setPending()
            true
        } catch (e: Exception) {
            false
        }
    }
}
