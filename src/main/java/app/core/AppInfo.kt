package app.core

import android.content.ComponentName
import android.content.Intent
import android.graphics.drawable.Drawable

/**
 * Read-only view of one app entry; component, label, description, summary, category and icon may be
 * null, every other getter always has a value.
 */
interface AppInfo {

    fun getComponent(): ComponentName?

    fun getPackageName(): String

    fun getLabel(): CharSequence?

    fun getDescription(): CharSequence?

    fun getSummary(): CharSequence?

    fun getVersionCode(): Int

    fun getIntents(): Array<Intent>

    fun getPermissions(): Set<String>

    fun getCategory(): String?

    fun getFirstInstallTime(): Long

    fun getLastUpdateTime(): Long

    fun isUpdatable(): Boolean

    fun isSuspended(): Boolean

    fun isHidden(): Boolean

    fun isEnabled(): Boolean

    fun isPinned(): Boolean

    fun getIcon(withBadge: Int): Drawable?
}
