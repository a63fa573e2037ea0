package app.core

import android.view.View
import dralalio.launcher.core.LauncherContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The add-shortcut list opened from the settings: the apps' shortcuts and the activities that make
 * one. Choosing a row pins its shortcut, or starts its activity, whose result pins it.
 */
class ShortcutSaver(launcher: LauncherContext) : BaseScreen(launcher, ActionType.ALL) {

    init {
        initScreen()
    }

    override suspend fun refreshData() {
        val shortcuts = withContext(Dispatchers.IO) { launcher.shortcuts.getAllShortcuts() }
        updateItems(shortcuts.map { ShortcutRow(launcher, it) })
    }

    private class ShortcutRow(launcher: LauncherContext, item: FeedItem) : AppEntryItem(launcher, 0, item) {
        override fun onClick(itemHolder: TileAdapter.TileViewHolder, view: View) {
            launcherContext.shortcuts.onItemAction(item)
            launcherContext.screenHost.clear()
        }
    }
}
