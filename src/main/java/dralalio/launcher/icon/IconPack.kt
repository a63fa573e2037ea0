/*
 * Resolves app and shortcut icons from a pack's iconMap, which maps component strings to drawable
 * names that are passed to loadDrawable. Lookups use ComponentName.toString() as the key, so map
 * keys must be in that same form. One IconPackResources per pack is built lazily and then cached.
 */
package dralalio.launcher.icon

import android.content.ComponentName
import android.content.Context
import android.content.pm.LauncherActivityInfo
import android.content.res.Resources
import android.graphics.drawable.Drawable
import app.core.AppRecord
import app.core.ShortcutEntity

open class IconPack(
    context: Context,
    resources: Resources,
    packageName: String,
    private val iconMap: Map<String, String>,
    val maskName: String?,
    val backName: String?,
    val frontName: String?,
    val scale: Float,
) : BaseIconProvider(context, resources, packageName) {

    private var iconPack: IconPackResources? = null

    open fun getIconFor(activityInfo: LauncherActivityInfo, appRecord: AppRecord): Drawable? {
        val name = activityInfo.componentName.toString()
        // Returns null when the component has no entry in the map.
        return iconMap[name]?.let { loadDrawable(it) }
    }

    /** The pack's icon for a shortcut's app, by its component. */
    fun getIcon(shortcut: ShortcutEntity): Drawable? =
        iconMap[ComponentName(shortcut.packageName ?: "", shortcut.className ?: "").toString()]?.let { loadDrawable(it) }

    /**
     * The lock stops two threads from each building an instance. Later calls return the cached
     * one, even if they pass a different IconManager.
     */
    @Synchronized
    fun getIconPack(component: IconManager): IconPackResources {
        val iconPack = this.iconPack
        if (iconPack != null) {
            return iconPack
        }
        return IconPackResources(this, component).also {
            this.iconPack = it
        }
    }
}

typealias AppFilterIconPack = IconPack
