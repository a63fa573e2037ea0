package dralalio.launcher.util

import com.topjohnwu.superuser.Shell

/**
 * Checks on the device itself.
 */
object DeviceChecks {
    /** Root access is there and granted to the launcher. */
    fun hasRoot() = Shell.rootAccess()
}
