package app.core

import android.content.ComponentName
import android.content.Intent
import android.graphics.drawable.Drawable

/**
 * Read-only view of one app entry; only description and category may be null, every other property
 * always has a value.
 */
interface AppInfo {

    val component: ComponentName

    val packageName: String

    val label: CharSequence

    val description: CharSequence?

    val summary: CharSequence

    val versionCode: Int

    val intents: Array<Intent>

    val permissions: Set<String>

    val category: String?

    val firstInstallTime: Long

    val lastUpdateTime: Long

    val isUpdatable: Boolean

    val isSuspended: Boolean

    val isHidden: Boolean

    val isEnabled: Boolean

    val isPinned: Boolean

    fun getIcon(withBadge: Int): Drawable
}
