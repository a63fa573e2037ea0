package app.core

import android.os.UserHandle
import android.os.UserManager
import dralalio.launcher.core.LauncherContext

/**
 * The launcher's view of the device's users and of the apps it has saved.
 */
class LauncherModel(private val launcher: LauncherContext) {
    private val userManager = launcher.context.getSystemService(UserManager::class.java)

    val userFilter get() = this
    val userChecker get() = this

    /** Every app row in the database. */
    val savedApps: List<AppRecord> get() = launcher.database.appDao().getAll().toList()

    /** The serial stored in an app row's user column. */
    fun userSerial(user: UserHandle): Long = userManager.getSerialNumberForUser(user)

    /** Bit 10 of an app row: its profile is in quiet mode (QuietModeChangedTask sets the same bit). */
    fun isQuietModeEnabled(user: UserHandle) = userManager.isQuietModeEnabled(user)
}
