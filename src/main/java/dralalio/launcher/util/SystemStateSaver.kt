/*
 * Builds a fingerprint of locale, device id and SDK level once at construction and compares it
 * with the copy stored in preferences. Callers can use this to detect a changed system, then store
 * the new value with saveState. The companion keeps a last-updated timestamp in preferences and
 * writes the current time when none is stored.
 */
package dralalio.launcher.util

import android.os.Build
import dralalio.launcher.core.DeviceConfig
import java.util.Locale

class SystemStateSaver (private val core: DeviceConfig) {
    /**
     * Computed once, so later locale changes are not seen by this instance.
     */
    private val currentState: String = buildStateString()

    // Locale, device id and SDK level joined into one fingerprint string
    private fun buildStateString(): String {
        val language = if (SdkVersions.isNougatOrLater) {
            core.context.resources.configuration.locales.toLanguageTags()
        } else {
            Locale.getDefault().toString()
        }
        return language + '-' + core.deviceInfo.id.toString() + '-' + Build.VERSION.SDK_INT + "-1"
    }

    fun hasStateChanged(): Boolean {
        // A missing stored value gives null, which never equals the fingerprint, so a first run
        // reports a change.
        return currentState != core.preferences.getString("dralalio.launcher.key.SYSTEM_STATE", null)
    }

    fun saveState() {
        if (!hasStateChanged()) return

        val editor = core.preferences.edit()
        editor.putString("dralalio.launcher.key.SYSTEM_STATE", currentState)
        editor.apply()
    }

    companion object {
        fun getLastUpdatedTime(config: DeviceConfig): Long {
            val lastUpdated = config.preferences.getLong("dralalio.launcher.key.LAST_UPDATED_DB_TIME", 0)
            // A stored 0 counts as unset and is replaced with the current time.
            return if (lastUpdated == 0L) markUpdated(config) else lastUpdated
        }

        fun markUpdated(config: DeviceConfig): Long {
            val time = System.currentTimeMillis()
            val editor = config.preferences.edit()
            editor.putLong("dralalio.launcher.key.LAST_UPDATED_DB_TIME", time)
            editor.apply()
            return time
        }
    }
}
