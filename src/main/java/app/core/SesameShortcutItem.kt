/*
 * Wraps a Sesame shortcut as a feed item. The constructor gives ItemInfo a notification key for
 * the shortcut's package, or a fixed Sesame package when none is set, plus a FeedItemRef built
 * from the index. Kotlin runs initializers in declaration order, so appLabel is computed first,
 * then the init block calls PackageUtils.ensureLoaded and sets the label. Opening hands the
 * shortcut to the launcher's Sesame bridge, and the item can't be refreshed or bound to a feed
 * view. Icons depend on type: suggestions get their own icon, quick searches try stored icon
 * bytes, and the rest fall through to SesameIcons.
 */
package app.core

import android.content.ComponentName
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Process
import android.os.Bundle
import android.view.View
import dralalio.launcher.core.DeviceConfig
import dralalio.launcher.core.Launcher
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.savesystem.sql.FeedItemRef
import dralalio.launcher.scrollbar.ScrollbarHolder
import dralalio.launcher.sesame.SesameIcons
import dralalio.launcher.util.LaunchOptions
import dralalio.launcher.util.NotificationKey
import dralalio.launcher.util.PackageUtils
import ninja.sesame.lib.bridge.v1.SesameShortcut
import ninja.sesame.lib.bridge.v1.ShortcutAction

class SesameShortcutItem(config: DeviceConfig, val shortcut: SesameShortcut, i: Int) : ItemInfo(
    config,
    NotificationKey(shortcut.packageName ?: "ninja.sesame.app.edge", config.settings.user),
    FeedItemRef(i, 3)
) {
    // Title of the shortcut's app; not looked up for suggestions and app components.
    val appLabel: String? = if (shortcut.type == "suggestion" || shortcut.type == "appComponent") {
        null
    } else {
        // Every other type reaches this lookup, under the item's package (with its Sesame fallback).
        config.database.appDao().getByPackageForUser(resources.packageName, config.userManager.getSerialNumberForUser(Process.myUserHandle())).firstOrNull()?.title
    }

    /**
     * Calls the inherited init with the given index, the shortcut's plain label, "#" and the
     * default scrollbar style as sort key; the remaining arguments are fixed.
     */
    fun bindLabel(i: Int) {
        val plainLabel = shortcut.plainLabel
        val sortKey = ScrollbarHolder.defaultStyle()
        init(i, plainLabel, "#", null, 0, sortKey, 0, 0)
    }

    override fun open(launcher: Launcher, v: View?, options: LaunchOptions?, bundle: Bundle?) {
        // Only the shortcut is passed on; the view, options and bundle are ignored.
        launcher.sesame.runShortcutAction(shortcut)
    }

    override fun canRefresh(): Boolean {
        return false
    }

    override fun bind(launcher: LauncherContext, view: View, holder: FeedHolder, bundle: Bundle?) {
        // Any call throws, so callers must not bind this item through a feed holder.
        throw UnsupportedOperationException()
    }

    /**
     * Keeps the sms, email and call actions in their original order; the list is empty when none
     * match.
     */
    fun getOtherActions(): List<ShortcutAction> {
        return shortcut.actions.filter {
            it.category == "sms" || it.category == "email" || it.category == "call"
        }
    }

    override fun loadIcon(): Drawable {
            if (shortcut.type == "suggestion") {
                return SuggestionIcon(getContext())
            } else if (shortcut.type == "quickSearch") {
                val packageName = shortcut.packageName
                if (packageName != null) {
                    // Prefer the icon of the shortcut's component, then fall back to the package's icon.
                    val componentName = shortcut.componentName
                    // A missing or unparsable component string leaves the class name null, so this
                    // first lookup then matches the package-only one.
                    val component = componentName?.let { ComponentName.unflattenFromString(it) }
                    val className = component?.className
                    var bytes = getLauncher().database.appDao().getIcon(
                        packageName,
                        className,
                        getLauncher().userManager.getSerialNumberForUser(Process.myUserHandle())
                    )
                    // Retries without a class name to get the package's icon.
                    if (bytes == null) {
                        bytes = getLauncher().database.appDao().getIcon(
                            packageName,
                            null,
                            getLauncher().userManager.getSerialNumberForUser(Process.myUserHandle())
                        )
                    }
                    if (bytes != null) {
                        return BitmapDrawable(getContext().resources, BitmapFactory.decodeByteArray(bytes, 0, bytes.size))
                    }
                }
            }
            // Reached by every type except suggestions, and by quick searches with no package or
            // no stored icon.
            return SesameIcons.loadIcon(getLauncher(), shortcut.iconUri, shortcut.plainLabel, shortcut.packageName)
        }

    /**
     * Runs after appLabel's initializer; the i here is the constructor index.
     */
    init {
        PackageUtils.ensureLoaded()
        bindLabel(i)
    }

    companion object
}
