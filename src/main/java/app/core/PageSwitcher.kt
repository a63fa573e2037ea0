package app.core

import app.ShortcutContainer
import dralalio.launcher.core.LauncherContext

/**
 * The most-used part of home (feed 6): while SHOW_MOST_USED_APPS is on, the apps are ranked again
 * when home starts and when the favorites or the most-used blacklist change, since those are left
 * out of the list. It also schedules the ad refresh.
 */
class PageSwitcher(private val launcher: LauncherContext, presenter: HomePresenter) : HomeSearchTrigger.SearchCallback {

    /** The last ranking's total usage, scaled as the ranks are. */
    var score = 0
        private set

    init {
        RefreshScheduler(launcher, this)
        launcher.sessionEvents.addListener(this)
        rank()
    }

    private fun rank() {
        if (launcher.preferences.getBoolean("dralalio.launcher.key.SHOW_MOST_USED_APPS", true)) {
            ShortcutContainer(launcher, this)
        }
    }

    fun setScore(score: Int) {
        this.score = score
    }

    /** Feed [type] changed. */
    fun setEditable(type: Int) {
        if (type == 4 || type == 7) rank()
    }

    override fun onTrigger(time: Long) = rank()

    override fun onCancel() {}
}
