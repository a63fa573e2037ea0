/*
 * Robolectric tests of the actions popup that a swipe on an app's home row opens. The first posts
 * a messaging app's shortcut and a notification through a NotificationListener that is set up by
 * hand. It checks that the popup lists both, that an inline reply is broadcast through the
 * notification's RemoteInput, and that clear all removes the message row once removal is reported.
 * The second checks that an app with nothing to show gets the empty row, which first opens the
 * notification access settings and, once access is granted, switches disabled notifications back
 * on.
 */
package app.core

import android.app.Notification
import android.app.PendingIntent
import android.app.RemoteInput
import android.content.ComponentName
import android.content.Intent
import android.content.pm.LauncherApps
import android.content.pm.ShortcutInfo
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.os.Process
import android.provider.Settings
import android.service.notification.StatusBarNotification
import android.view.View
import android.widget.EditText
import dralalio.launcher.R
import dralalio.launcher.Start
import dralalio.launcher.Touch
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.notification.NotificationListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1400dp")
class ActionsPopupTest {

    @Test
    fun swipeOpensTheAppsShortcutsAndMessagesWithReplyAndClearAll() {
        // The device side: the messaging app's shortcut, and (with access granted) its message with a reply action.
        val app = RuntimeEnvironment.getApplication()
        val launcherApps = shadowOf(app.getSystemService(LauncherApps::class.java))
        // Shortcut queries need the launcher to hold the shortcut host permission, so it is
        // granted before the shortcut is added.
        launcherApps.setHasShortcutHostPermission(true)
        // ShortcutInfo.Builder takes its package from the context, which is the test app, so the
        // package is set by reflection to the messaging app's.
        launcherApps.addDynamicShortcut(ShortcutInfo.Builder(app, "new-chat").setShortLabel("New chat")
            .setIntent(Intent(Intent.ACTION_VIEW).setPackage("com.example.messaging"))
            .setActivity(ComponentName("com.example.messaging", "com.example.messaging.MainActivity")).build()
            .also { ReflectionHelpers.setField(it, "mPackageName", "com.example.messaging") })
        val home = Start.openHome()
        shadowOf(home.packageManager).setApplicationIcon("com.example.messaging", ColorDrawable())
        // Grants notification access: the secure setting lists the listener's flattened component
        // name.
        Settings.Secure.putString(home.contentResolver, "enabled_notification_listeners",
            ComponentName(home, NotificationListener::class.java).flattenToString())
        // The service is created directly and told it is connected, since no system binds it here.
        val listener = Robolectric.setupService(NotificationListener::class.java)
        listener.onListenerConnected()
        // The intent is mutable so that the reply's RemoteInput results can be added to it when it
        // is sent.
        val replyIntent = PendingIntent.getBroadcast(app, 0, Intent("com.example.messaging.REPLY"), PendingIntent.FLAG_MUTABLE)
        val reply = Notification.Action.Builder(null, "Reply", replyIntent)
            .addRemoteInput(RemoteInput.Builder("text").setLabel("Reply").build()).build()
        val notification = Notification.Builder(home, "chats").setSmallIcon(android.R.drawable.ic_dialog_email)
            .setContentTitle("Ann").setContentText("Coming?").addAction(reply).build()
        val sbn = StatusBarNotification("com.example.messaging", "com.example.messaging", 3, null, Process.myUid(), 0,
            notification, Process.myUserHandle(), null, System.currentTimeMillis())
        // The notification goes into the shadow's active list, which clear all empties later, and
        // is also delivered through the posted callback.
        shadowOf(listener).addActiveNotification(sbn)
        listener.onNotificationPosted(sbn)
        Touch.settle()

        // A swipe toward the end opens the popup with the message and the shortcut.
        Touch.swipe(home, "Messages")
        val popup = home.findViewById<View>(R.id.action_root_view)
        // The text doubles as the failure message, so a missing entry names itself.
        for (text in listOf("Messages", "Ann", "Coming?", "New chat")) assertNotNull(text, Touch.find(popup, text))

        // The inline reply goes out through the message's reply action.
        popup.findViewById<EditText>(R.id.reply_edit_text).setText("On my way")
        popup.findViewById<View>(R.id.reply_button_send).performClick()
        Touch.settle()
        // The last REPLY broadcast carries the typed text under the key "text" given to
        // RemoteInput.Builder.
        val sent = shadowOf(app).broadcastIntents.last { it.action == "com.example.messaging.REPLY" }
        assertEquals("On my way", RemoteInput.getResultsFromIntent(sent).getCharSequence("text").toString())

        // Clear all dismisses the message; once the system reports it removed, its row goes.
        val clearAll = popup.findViewById<View>(R.id.clear_all_view)
        assertEquals(View.VISIBLE, clearAll.visibility)
        clearAll.performClick()
        // The active list empties at once, but the row stays until the removal callback below
        // arrives.
        assertTrue(listener.activeNotifications.isEmpty())
        listener.onNotificationRemoved(sbn)
        // Advances the main looper 500 ms so that work posted with a delay after the removal runs
        // before the row is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        Touch.settle()
        assertNull(Touch.find(popup, "Ann"))
        // Clear all touches only notifications, so the shortcut row remains.
        assertNotNull(Touch.find(popup, "New chat"))
    }

    @Test
    fun anAppWithNothingToShowGetsTheEmptyRowWhichAsksForAccessOrSwitchesNotificationsOn() {
        // No notification access is granted in this test, and the Phone app has no shortcuts or
        // notifications, so its popup shows the empty row.
        val home = Start.openHome()
        val launcher = LauncherApplication.from(home)
        Touch.swipe(home, "Phone")
        val popup = home.findViewById<View>(R.id.action_root_view)
        Touch.find(popup, "Notification access is needed to show notifications")!!.performClick()
        // The click has to start the system's notification listener settings.
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.action)

        // With access, notifications switched off are switched on
        Settings.Secure.putString(home.contentResolver, "enabled_notification_listeners",
            ComponentName(home, NotificationListener::class.java).flattenToString())
        launcher.notificationSettings.setEnabled(false)
        // Notifications are switched off and the open popup is closed, so the next swipe builds a
        // new popup that shows the disabled-notifications row.
        launcher.actionsManager.closeActions()
        Touch.settle()
        Touch.swipe(home, "Phone")
        Touch.find(popup, "Notifications are disabled")!!.performClick()
        assertTrue(launcher.notificationSettings.isEnabled)
    }
}
