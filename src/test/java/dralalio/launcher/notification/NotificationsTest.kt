/*
 * Follows a notification from the home card that asks for access, through the listener, to the
 * tiles' dots and the notifications log. Access is granted by writing the secure setting, after
 * which the listener service is connected by hand. Two notifications are posted, one for Phone (a
 * favorite) and one for Notes (only in all apps). The dots are checked in both lists, then after a
 * removal, and the log is opened with a typed command.
 */
package dralalio.launcher.notification

import android.app.Notification
import android.content.ComponentName
import android.os.Process
import android.provider.Settings
import android.service.notification.StatusBarNotification
import android.view.View
import android.widget.TextView
import dralalio.launcher.R
import dralalio.launcher.Start
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.rowWith
import dralalio.launcher.settle
import dralalio.launcher.type
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {

    @Test
    fun postedNotificationGivesTheTileItsDotAndFillsTheLog() {
        val home = Start.openHome()

        // Without access the card asks for it; its button opens the system's access screen.
        home.rowWith("Missing notification access")!!.performClick()
        settle(1)
        // The card's tap is expected to start the system's notification-listener settings screen.
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(home).nextStartedActivity.action)

        // The user grants access; the system connects the listener and posts a message.
        Settings.Secure.putString(home.contentResolver, "enabled_notification_listeners",
                ComponentName(home, NotificationListener::class.java).flattenToString())
        // Setting up the service only runs onCreate, so the connection callback is called
        // directly.
        val listener = Robolectric.setupService(NotificationListener::class.java)
        listener.onListenerConnected()
        // Both posts reuse this notification. Only the package, id 7 or 8, and the posting time
        // differ.
        val notification = Notification.Builder(home, "calls").setSmallIcon(android.R.drawable.ic_dialog_email)
                .setContentTitle("Ann").setContentText("See you").build()
        val sbn = StatusBarNotification("com.example.dialer", "com.example.dialer", 7, null, Process.myUid(), 0,
                notification, Process.myUserHandle(), null, System.currentTimeMillis())
        val notes = StatusBarNotification("com.example.notes", "com.example.notes", 8, null, Process.myUid(), 0,
                notification, Process.myUserHandle(), null, System.currentTimeMillis())
        for (posted in listOf(sbn, notes)) {
            // The active list is filled before each post, so a listener that queries its active
            // notifications finds it.
            shadowOf(listener).addActiveNotification(posted)
            listener.onNotificationPosted(posted)
        }
        settle(2)

        // The row is found by its visible label in whichever list home shows at the time.
        fun dot(label: String) = home.rowWith(label)!!.findViewById<View>(R.id.notification_dot).visibility
        assertEquals(View.VISIBLE, dot("Phone"))
        assertEquals(View.GONE, dot("Camera"))
        // The all-apps list shows the same dots.
        LauncherApplication.from(home).adapterFactory.onSwipeUp()
        settle(1)
        assertEquals(View.VISIBLE, dot("Notes"))
        assertEquals(View.GONE, dot("Calculator"))
        // Back returns to the favorites, where Phone's row is checked again.
        home.onBackPressed()
        settle(1)

        // Removed, the dot goes.
        listener.onNotificationRemoved(sbn)
        settle(1)
        assertEquals(View.GONE, dot("Phone"))

        home.type("/notifications")
        // The log dialog is expected to list the posted notification as "<package>: <title>", even
        // after it was removed.
        val log = ShadowDialog.getLatestDialog().findViewById<TextView>(com.afollestad.materialdialogs.R.id.md_text_message).text
        assertTrue(log.toString(), log.contains("com.example.dialer: Ann"))
    }
}
