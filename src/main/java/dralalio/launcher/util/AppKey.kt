package dralalio.launcher.util

import android.content.ComponentName
import android.content.Intent
import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherApps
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

/** The launchable activity of [key], or null when it is gone. */
fun LauncherApps.resolveActivity(key: AppKey): LauncherActivityInfo? =
    getActivityList(key.packageName, key.user).firstOrNull { it.componentName.className == key.className }
