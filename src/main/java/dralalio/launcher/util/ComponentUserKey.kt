/*
 * Pairs a ComponentName with a user serial to make a key for maps and sets. Equality and hashing
 * compare both fields. Secondary constructors build it from a launcher activity, taking the serial
 * the model reports for the activity's user, or from raw package and class names.
 */
package dralalio.launcher.util

import android.content.ComponentName
import android.content.pm.LauncherActivityInfo
import app.core.LauncherModel

/**
 * Key to distinguish "component name + user" pairs.
 */
class ComponentUserKey(
    val componentName: ComponentName,
    val userSerial: Long
)
{
    
    constructor(model: LauncherModel, activity: LauncherActivityInfo)
        : this(activity.componentName, model.userSerial(activity.user))

    /**
     * Convenience accessor for the package name of the [componentName].
     */
    val packageName get() = componentName.packageName

    constructor(packageName: String, className: String, userSerial: Long)
        : this(ComponentName(packageName, className), userSerial)

    /**
     * Drops the class name, so two components of one package under the same user give equal
     * package keys.
     */
    fun toPackageKey(): PackageUserKey {
        return PackageUserKey(packageName, userSerial)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ComponentUserKey) return false

        if (componentName != other.componentName) return false
        if (userSerial != other.userSerial) return false

        return true
    }

    override fun hashCode(): Int {
        var result = componentName.hashCode()
        result = 31 * result + userSerial.hashCode()
        return result
    }

    override fun toString(): String {
        return "Dgjn3BKzdvo7UFEd(Lgjn3BKzdvo7VVUJbg=$componentName, OBTv3jW8ffAjfg=$userSerial)"
    }


}
