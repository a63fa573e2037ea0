package dralalio.launcher.sesame

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import app.core.FeedHolder
import app.core.FeedItem
import app.core.SesameBridge
import dralalio.launcher.core.Launcher
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.savesystem.sql.FeedItemRef
import dralalio.launcher.scrollbar.ScrollbarHolder
import dralalio.launcher.util.LaunchOptions
import dralalio.launcher.util.NotificationKey
import ninja.sesame.lib.bridge.v1.SesameShortcut
import ninja.sesame.lib.bridge.v1.ShortcutAction

/** The Sesame item named in the details list: one action of a Sesame shortcut. */
typealias SesameItem = SesameActionItem

/**
 * One further action (sms, email, call) of a Sesame shortcut, listed under it; its id is the
 * action's place among the shortcut's actions.
 */
class SesameActionItem(launcher: Launcher, val shortcut: SesameShortcut, val action: ShortcutAction) : FeedItem(
    launcher,
    NotificationKey(shortcut.packageName ?: "ninja.sesame.app.edge", launcher.user),
    FeedItemRef(shortcut.actions.indexOf(action), 3)
) {
    init {
        init(record.id, shortcut.plainLabel ?: "", action.category, null, 0, ScrollbarHolder.defaultStyle(), 0, 0)
    }

    override fun open(launcher: Launcher, v: View?, options: LaunchOptions?, bundle: Bundle?) {
        SesameBridge.launchShortcut(launcher.context, action)
    }

    override fun canRefresh() = false

    override fun bind(launcher: LauncherContext, view: View, holder: FeedHolder, bundle: Bundle?) = throw UnsupportedOperationException()

    override fun loadIcon(): Drawable = SesameIcons.loadIcon(getLauncher(), shortcut.iconUri, shortcut.plainLabel, shortcut.packageName)
}
