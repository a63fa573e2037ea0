/*
 * Base for launcher screens that rebuild their list when events, item changes, resume or page
 * selection arrive, then hook the list source and registry back up. Each trigger goes through
 * refreshIfNeeded, which calls registerListeners only after a rebuild that reports it finished.
 */
package app.core

import dralalio.launcher.core.LauncherContext
import dralalio.launcher.util.LauncherEvent

abstract class BaseLauncherScreen protected constructor(
    launcher: LauncherContext,
    actionType: ActionType,
    feedIds: Array<Int?>,
    parent: BaseLauncherLayout
) : BaseLauncherLayout(launcher, actionType, feedIds, parent) {

    override fun onEvent(e: LauncherEvent) {
        super.onEvent(e)
        refreshIfNeeded()
    }

    override fun onItemsUpdated(
        added: List<FeedItem>,
        removed: List<FeedItem>,
        changed: List<FeedItem>
    ) {
        refreshIfNeeded()
    }

    override fun onResume() {
        // The result is ignored here; listeners are only reattached through refreshIfNeeded.
        if (!isBusy()) {
            shouldRefresh()
        }
        super.onResume()
    }

    override fun onPageSelected(pageNumber: Int) {
        refreshIfNeeded()
    }

    fun refreshIfNeeded() {
        // Parsed as busy OR (listening AND attached), then AND the rebuild; through
        // short-circuiting, the rebuild runs only when that first part is true.
        if ((isBusy() || isListening() && !isDetached()) && shouldRefresh()) {
            registerListeners()
        }
    }

    protected open fun registerListeners() {
        // Clearing first keeps a repeated refresh from registering the same callback twice.
        removeListeners()
        if (isListening()) {
            source.setListener(callback)
            launcher.registry.register(this)
        }
    }

    // Rebuilds the list; true when that finished at once.
    fun shouldRefresh(): Boolean = updateListAndScrollbar()
}
