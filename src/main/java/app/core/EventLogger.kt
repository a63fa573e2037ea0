/*
 * Sends launcher usage events to Firebase Analytics and keeps analytics and Crashlytics collection
 * in step with a consent flag stored in SharedPreferences. The init block applies the stored flag
 * before any event method can run. setAnalyticsEnabled and updateAnalyticsConsent write the flag
 * back and apply it again. Every read of that key defaults to true. Most log methods build a
 * Bundle and send a fixed event name. logOpenAction limits itself with an in-memory deadline, and
 * logLaunch also stores a launch record through the database on an IO dispatcher.
 */
package app.core

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.text.TextUtils
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.notification.ReplyInput
import dralalio.launcher.util.LaunchOptions
import dralalio.launcher.util.MailHelper
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EventLogger(
    context: Context,
    private val prefs: SharedPreferences
) {
    private val analytics: FirebaseAnalytics

    companion object {
        // minimum interval between two "open_action" events
        private const val COOLDOWN_MS = 1000L * 60L * 3L
    }
    /**
     * Despite the name, this holds a deadline and not the last open time, because logOpenAction
     * stores now + COOLDOWN_MS here. With the 180000 ms cooldown, an event at t=0 blocks further
     * ones until the clock passes 180000. The value lives only in memory, so a new instance logs
     * its first call again.
     */
    private var lastOpenTime: Long = 0L

    init {
        // create the FirebaseAnalytics instance
        analytics = FirebaseAnalytics.getInstance(context)
        // the consent given or declined in an earlier run holds
        updateCrashlyticsEnabled(prefs.getBoolean("dralalio.launcher.key.ANALYTICS", true))
    }

    /**
     * One flag drives both analytics and Crashlytics collection, so this class never switches the
     * two separately.
     */
    private fun updateCrashlyticsEnabled(isEnabled: Boolean) {
        analytics.setAnalyticsCollectionEnabled(isEnabled)
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(isEnabled)
    }

    fun logOpenAction() {
        val now = System.currentTimeMillis()
        if (now > lastOpenTime) {
            lastOpenTime = now + COOLDOWN_MS
            val bundle = Bundle()
            analytics.logEvent("open_action", bundle)
        }
    }

    fun logAddedToFavorites(favCount: Int) {
        val bundle = Bundle()
        bundle.putInt("value", favCount)
        analytics.logEvent("added_to_favorites", bundle)
    }

    fun requestConsent(activity: Activity) {
        val isAgreed = prefs.getBoolean("dralalio.launcher.key.ANALYTICS", true)
        MailHelper.askConsent(this, activity, isAgreed)
    }

    /**
     * A null widget logs nothing; otherwise the event carries the widget host's component name in
     * short flattened form.
     */
    fun logWidgetAdd(widget: WidgetTile?) {
        if (widget != null) {
            val bundle = Bundle()
            bundle.putString(
                "widget_component",
                widget.hostHolder.componentName.flattenToShortString()
            )
            analytics.logEvent("widget_add", bundle)
        }
    }

    /**
     * The label itself becomes the event name, and sessions for which SessionLabels yields no
     * label are not logged.
     */
    fun logItemAction(session: Session) {
        val label = SessionLabels.label(session)
        if (label != null) {
            analytics.logEvent(label, Bundle())
        }
    }

    fun logLaunch(
        launcher: LauncherContext,
        item: FeedItem,
        source: LaunchOptions?,
        replyInput: ReplyInput? = null
    ) {
        val currentTime = System.currentTimeMillis()
        val settings = launcher.settings
        val isDetailedLogging = settings.detailedLogging
        // Both open events depend on refreshIfDue returning true for this time; the detailed event
        // also needs the detailedLogging setting.
        if (item.refreshIfDue(currentTime)) {
            if (isDetailedLogging) {
                val bundle = Bundle()
                bundle.putInt("info_type", item.record.infoId)
                analytics.logEvent("open_action_item", bundle)
            }
            val bundle = Bundle()
            bundle.putString("location", LaunchLocation.describe(launcher, source))
            analytics.logEvent("open_item", bundle)
        }
        // The launch record is stored whatever refreshIfDue returned, on the IO dispatcher inside
        // the launcher's coroutine scope, so this method returns before the insert finishes.
        launcher.launch {
            withContext(Dispatchers.IO) {
                try {
                    launcher.database.shortcutDao().insert(
                        SaveRecord(
                            currentTime,
                            item.record,
                            1L
                        )
                    )
                } catch (e: Exception) {
                    // failures to store the launch are ignored
                }
            }
        }
    }

    fun logSimpleEvent(eventName: String) {
        val bundle = Bundle()
        analytics.logEvent(eventName, bundle)
    }

    fun logNotifDialogResult(isPositive: Boolean) {
        val eventName = if (isPositive) {
            "notif_dialog_positive"
        } else {
            "notif_dialog_negative"
        }
        analytics.logEvent(eventName, Bundle())
    }

    fun logNotifDialogNeutral() {
        analytics.logEvent("notif_dialog_neutral", Bundle())
    }

    /**
     * Only the fact that a non-empty reply was sent is logged; the reply text never goes into the
     * bundle.
     */
    fun logQuickReply(replyText: String?) {
        if (!TextUtils.isEmpty(replyText)) {
            val bundle = Bundle()
            analytics.logEvent("quick_reply_sent", bundle)
        }
    }

    /**
     * apply() writes the preference in the background, while collection is switched immediately
     * after.
     */
    fun setAnalyticsEnabled(isEnabled: Boolean) {
        prefs.edit().run {
            putBoolean("dralalio.launcher.key.ANALYTICS", isEnabled)
            apply()
        }
        updateCrashlyticsEnabled(isEnabled)
    }

    /**
     * Null or empty queries are dropped; otherwise the raw query text is sent as search_term.
     */
    fun logSearch(query: String?) {
        if (!TextUtils.isEmpty(query)) {
            val bundle = Bundle()
            bundle.putString("search_term", query)
            analytics.logEvent("search", bundle)
        }
    }

    fun updateAnalyticsConsent(isEnabled: Boolean) {
        // With no stored value this reads true, as the consent dialog does, so a first decline counts as a change.
        val consentGiven = prefs.getBoolean("dralalio.launcher.key.ANALYTICS", true)
        // The disabled event is logged before collection is switched off, and the enabled event
        // after it is switched on, so each is sent while collection is active. An unchanged true
        // choice logs analytics_keep_enabled, and an unchanged false choice logs nothing.
        if (consentGiven != isEnabled) {
            if (!isEnabled) {
                logSimpleEvent("analytics_disabled")
            }
            setAnalyticsEnabled(isEnabled)
            if (isEnabled) {
                logSimpleEvent("analytics_enabled")
            }
        } else if (isEnabled) {
            logSimpleEvent("analytics_keep_enabled")
        }
    }
}
