package dralalio.launcher.util

import android.content.pm.LauncherActivityInfo
import android.os.UserHandle

/**
 * Identifies a launchable activity of one user.
 */
data class AppKey(val packageName: String, val className: String, val user: UserHandle) {
    constructor(info: LauncherActivityInfo) : this(info.componentName.packageName, info.componentName.className, info.user)

    /** The user the activity runs as. */
    val key get() = user
}

typealias PackageKey = PackageUserKey

/** A set of app keys that a change applies to. */
typealias AppRecords<T> = LinkedHashSet<T>
