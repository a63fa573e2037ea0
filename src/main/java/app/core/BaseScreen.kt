/*
 * Runs each subclass's refreshData in a coroutine on the screen's scope, cancelling the previous
 * run first, and registers listeners only once a run finishes without being cancelled.
 */
package app.core

import dralalio.launcher.core.LauncherContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

abstract class BaseScreen(
    launcher: LauncherContext,
    type: ActionType,
    feedIds: Array<Int?> = emptyArray(),
    parent: BaseLauncherLayout = launcher.getScreen().getLayout(),
) : BaseLauncherScreen(launcher, type, feedIds, parent) {

    private var job: Job? = null

    override fun onStop() {
        super.onStop()
        // Icon header screens are not cancelled on stop; instead they start a fresh refresh on
        // each resume.
        if (!isIconHeader) cancelUpdate()
    }

    abstract suspend fun refreshData()

    // refresh the data in the background, then register listeners if still active
    final override fun updateListAndScrollbar(): Boolean {
        job?.cancel()
        job = scope.launch {
            refreshData()

            // A run cancelled during refreshData, by a newer update or by cancelUpdate, stops here
            // without registering listeners.
            if (!isActive) return@launch
            registerListeners()
            job = null
        }
        return false
    }

    override fun onResume() {
        super.onResume()
        if (isIconHeader) {
            updateListAndScrollbar()
        }
    }

    protected fun cancelUpdate() {
        job?.cancel()
        job = null
    }
}
