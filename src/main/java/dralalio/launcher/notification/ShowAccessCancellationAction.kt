/*
 * Stores in the shared preferences whether the access-cancellation prompt shows, and opens the
 * system screens for notification access and notification settings.
 */
package dralalio.launcher.notification

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.provider.Settings
import androidx.core.content.edit

/**
 * Whether cancelling a notification access dialog asks once more (the cancellation prompt).
 */
class ShowAccessCancellationAction(private val prefs: SharedPreferences) {
    fun setEnabled(enabled: Boolean) {
        prefs.edit { putBoolean("dralalio.launcher.key.SHOW_ACCESS_CANCELLATION", enabled) }
    }

    /**
     * Defaults to true, so the prompt shows until setEnabled(false) is stored.
     */
    fun shouldShow() = prefs.getBoolean("dralalio.launcher.key.SHOW_ACCESS_CANCELLATION", true)

    companion object {
        // @JvmStatic lets Java callers reach these without Companion.
        @JvmStatic
        fun openAccessSettings(activity: Activity) {
            activity.startActivity(Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS))
        }

        @JvmStatic
        fun openBadgingSettings(activity: Activity) {
            activity.startActivity(Intent("android.settings.NOTIFICATION_SETTINGS"))
        }
    }
}
