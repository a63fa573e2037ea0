/*
 * Wraps an app's shortcut-creating activity as a feed item keyed by its package and user, with a
 * ref built from the AppKey hash and kind 2. Opening hands the item to the launcher's shortcut
 * manager, refreshing is off and feed binding is refused, so the item works only as a target to
 * open. The nested LauncherActivity supplies label and icon from the system's activity info.
 */
package app.core

import android.content.pm.LauncherActivityInfo
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import dralalio.launcher.core.Launcher
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.savesystem.sql.FeedItemRef
import dralalio.launcher.scrollbar.ScrollbarHolder
import dralalio.launcher.util.AppKey
import dralalio.launcher.util.ComponentUserKey
import dralalio.launcher.util.LaunchOptions
import dralalio.launcher.util.NotificationKey

/**
 * An app's activity that makes a shortcut (CREATE_SHORTCUT). Choosing it posts
 * CONFIGURE_SHORTCUT, and ShortcutManager.startShortcutConfig starts the activity; its result
 * pins the new shortcut.
 */
abstract class ShortcutConfigItem(launcher: Launcher, val key: AppKey, label: String) :
    FeedItem(launcher, NotificationKey(key.packageName, key.user), FeedItemRef(key.hashCode(), 2)) {

    /**
     * Holds the user as its profile serial number rather than the UserHandle, alongside package
     * and class.
     */
    val appKey = ComponentUserKey(key.packageName, key.className, launcher.userManager.getSerialNumberForUser(key.user))

    init {
        // Runs once at construction with the ref's id and the given label; the remaining fields
        // are null or zero, with the default scrollbar style.
        init(record.id, label, null, null, 0, ScrollbarHolder.defaultStyle(), 0, 0)
    }

    override fun open(launcher: Launcher, v: View?, options: LaunchOptions?, bundle: Bundle?) =
        launcher.shortcuts.onItemAction(this)

    override fun canRefresh() = false

    /**
     * Always throws UnsupportedOperationException, so this item cannot be bound into a feed
     * holder.
     */
    override fun bind(launcher: LauncherContext, view: View, holder: FeedHolder, bundle: Bundle?) = throw UnsupportedOperationException()

    /** A config activity as LauncherApps lists it. */
    class LauncherActivity(launcher: Launcher, val activityInfo: LauncherActivityInfo) :
        ShortcutConfigItem(launcher, AppKey(activityInfo), activityInfo.label.toString()) {

        // Density 0 asks LauncherActivityInfo for the icon at the default density.
        override fun loadIcon(): Drawable = activityInfo.getIcon(0)
    }
}
