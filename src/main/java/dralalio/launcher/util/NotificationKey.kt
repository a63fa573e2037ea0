/*
 * Identifies the source of a notification by package name and user handle. Equality and the hash
 * use just these two fields, so keys built from a StatusBarNotification, an AppSummary or raw
 * values match when both fields agree. updateFrom changes a key in place, which also changes its
 * hash.
 */
package dralalio.launcher.util

import android.os.UserHandle
import android.service.notification.StatusBarNotification
import app.core.AppSummary
import dralalio.launcher.core.DeviceConfig

class NotificationKey {
    var packageName: String
        private set
    var user: UserHandle?
        private set

    /**
     * An empty package and a null user, to be filled in later by updateFrom.
     */
    constructor() {
        packageName = ""
        user = null
    }

    fun updateFrom(notification: StatusBarNotification) {
        packageName = notification.packageName
        user = notification.user
    }

    constructor(notification: StatusBarNotification) {
        packageName = notification.packageName
        user = notification.user
    }

    /**
     * A null package name becomes "", and the user is looked up from the stored serial number
     * through config.users.
     */
    constructor(deviceConfig: DeviceConfig, app: AppSummary) {
        packageName = app.packageName ?: ""
        user = deviceConfig.users.getUserForSerialNumber(app.user)
    }

    constructor(config: DeviceConfig, packageName: String, userId: Long) {
        this.packageName = packageName
        user = config.users.getUserForSerialNumber(userId)
    }

    constructor(packageName: String, user: UserHandle?) {
        this.packageName = packageName
        this.user = user
    }

    override fun toString(): String {
        return "HQbpxxy6dsE8fkY(PQbpxxy6dtoudlE='$packageName', OBTv3jW8ffAjfg=$user)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is NotificationKey) {
            return false
        }
        return packageName == other.packageName && user == other.user
    }

    /**
     * Uses the usual multiply-by-31 combination, and a null user adds 0.
     */
    override fun hashCode(): Int {
        var result = packageName.hashCode()
        result = 31 * result + (user?.hashCode() ?: 0)
        return result
    }
}
