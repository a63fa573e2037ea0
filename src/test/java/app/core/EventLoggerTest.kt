/*
 * Covers what follows a launch from home: the started intent, a row in the launch history counted
 * by shortcutDao, the "open_item" analytics event and the not-found toast. It also covers the most
 * used apps built from that history, and the analytics consent that gates both events and crash
 * reports. Helpers find a home row by any text inside it and count history rows off the main
 * thread. Analytics events and Crashlytics reports are read as lists, and each test compares only
 * the entries added after it started.
 */
package app.core

import android.app.AlertDialog
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import dralalio.launcher.R
import dralalio.launcher.Start
import dralalio.launcher.Touch
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.settings.SettingsScreen
import dralalio.launcher.savesystem.sql.FeedItemRef
import dralalio.launcher.ui.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class EventLoggerTest {
    /**
     * Drains the main looper twenty times with 50 ms pauses, about one second in all.
     */
    private fun settle() = repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }

    /**
     * Collects the text of every TextView in the subtree, depth first; EditText and Button count
     * as TextView subclasses, and other views add nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun tile(activity: HomeActivity, label: String): View {
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // Only rows currently laid out as children are searched, so a label scrolled off screen
        // makes first throw NoSuchElementException.
        return (0 until list.childCount).map { list.getChildAt(it) }.first { label in texts(it) }
    }

    private fun historyCount(activity: HomeActivity): Long {
        var count = 0L
        // Room rejects main-thread queries, so the count runs on a new thread; join waits for it
        // and makes the written count visible here.
        thread { count = LauncherApplication.from(activity).database.shortcutDao().count() }.join()
        return count
    }

    @Test
    fun tappingAFavoriteStartsTheAppAndLogsTheLaunch() {
        val activity = Start.openHome()
        val events = FirebaseAnalytics.getInstance(activity).events
        val before = events.size
        tile(activity, "Phone").performClick()
        settle()
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(ComponentName("com.example.dialer", "com.example.dialer.MainActivity"), started.component)
        assertTrue(started.hasCategory(Intent.CATEGORY_LAUNCHER))
        // The sleep gives the history write time to finish before it is counted.
        Thread.sleep(300)
        assertEquals(1L, historyCount(activity))
        assertTrue(events.drop(before).toString(), "open_item" in events.drop(before))
    }

    @Test
    fun aMissingActivityShowsTheNotFoundToastAndLogsNothing() {
        val activity = Start.openHome()
        val app = RuntimeEnvironment.getApplication()
        // checkActivities(true) makes startActivity throw when nothing resolves, and removing the
        // dialer's main activity makes that happen for Phone.
        shadowOf(app).checkActivities(true)
        shadowOf(app.packageManager).removeActivity(ComponentName("com.example.dialer", "com.example.dialer.MainActivity"))
        tile(activity, "Phone").performClick()
        settle()
        assertEquals(activity.getString(R.string.activity_not_found), ShadowToast.getTextOfLatestToast())
        // A failed start is expected to leave the launch history empty.
        assertEquals(0L, historyCount(activity))
    }

    @Test
    fun appsLaunchedOftenInTheLastMonthRankAsMostUsed() {
        val activity = Start.openHome()
        val launcher = LauncherApplication.from(activity)
        lateinit var notes: FeedItem
        val now = System.currentTimeMillis()
        // earlier launches, twenty minutes apart
        thread { notes = launcher.feedRegistry.feed.entries.first { it.title == "Notes" }; repeat(4) { launcher.database.shortcutDao().insert(SaveRecord(now - 3_600_000L - it * 1_200_000L, notes.record, 1L)) } }.join()
        launcher.adapterFactory.onSwipeUp()
        settle()
        activity.onBackPressed()
        settle()
        Thread.sleep(500)
        settle()
        assertTrue(launcher.feeds.suggestions().items.toString(), notes in launcher.feeds.suggestions().items)
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // The most used row is looked for at the end of the list, so the list is scrolled there
        // first.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        settle()
        assertTrue(Start.labels(activity).toString(), "Notes" in Start.labels(activity))

        // The settings' switch takes the most used apps off home, and brings them back
        for (shown in listOf(false, true)) {
            val settings = SettingsScreen.open(activity)
            // The features category is tapped only on the first pass; the second pass taps the
            // same switch again, and the assertion expects Notes back.
            if (!shown) SettingsScreen.tap(settings, settings.getString(R.string.pref_category_features))
            SettingsScreen.tap(settings, settings.getString(R.string.pref_show_most_used))
            settings.finish()
            settle()
            list.scrollToPosition(list.adapter!!.itemCount - 1)
            settle()
            assertEquals(Start.labels(activity).toString(), shown, "Notes" in Start.labels(activity))
        }

        // Removing the suggestion takes it off home
        Touch.longPress(activity, "Notes")
        Touch.tapEntry(activity, activity.getString(R.string.app_options_suggestion_remove))
        assertFalse(Start.labels(activity).toString(), "Notes" in Start.labels(activity))
    }

    @Test
    fun analyticsDeclinedInAnEarlierRunStayOffAfterTheStart() {
        // commit writes synchronously, so the declined setting is stored before the launcher
        // starts and reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("dralalio.launcher.key.ANALYTICS", false).commit()
        val activity = Start.openHome()
        val events = FirebaseAnalytics.getInstance(activity).events
        val before = events.size
        tile(activity, "Phone").performClick()
        settle()
        assertEquals(events.toString(), before, events.size)
        val reports = FirebaseCrashlytics.getInstance().recorded
        val sent = reports.size
        ErrorLogger.reportException(IllegalStateException("declined"))
        assertEquals(sent, reports.size)
    }

    @Test
    fun theConsentDialogSetsTheAnalyticsPreferenceAndReportsFollowIt() {
        val activity = Start.openHome()
        val launcher = LauncherApplication.from(activity)
        launcher.eventLogger.requestConsent(activity)
        settle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Item position 1, the second choice, is expected to decline analytics, as the assertion
        // below checks.
        dialog.listView.performItemClick(dialog.listView.getChildAt(1), 1, 1)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle()
        assertFalse(launcher.prefs().getBoolean("dralalio.launcher.key.ANALYTICS", true))

        val reports = FirebaseCrashlytics.getInstance().recorded
        val before = reports.size
        ErrorLogger.reportException(IllegalStateException("off"))
        assertEquals(before, reports.size)
        // Turning consent back on lets the next report through, and the message given with it is
        // kept on the recorded report.
        launcher.eventLogger.updateAnalyticsConsent(true)
        ErrorLogger.reportException(IllegalStateException("on"), "with message")
        assertEquals("with message", reports.last().message)
    }
}
