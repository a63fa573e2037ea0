package app.core

import dralalio.launcher.ui.HomeActivity
import java.lang.ref.WeakReference

enum class StatusBarAction { PEEK_STATUSBAR, HIDE_STATUSBAR }

/**
 * Shows the status bar over the home activity while the list is pulled down (a peek), and hides it
 * again afterwards when the settings hide it.
 */
class StatusBarActions {
    private var activity = WeakReference<HomeActivity>(null)

    fun attach(activity: HomeActivity) {
        this.activity = WeakReference(activity)
    }

    fun sendStatusBarAction(action: StatusBarAction) {
        val activity = activity.get() ?: return
        when (action) {
            StatusBarAction.PEEK_STATUSBAR -> activity.setToolbarHidden(false)
            StatusBarAction.HIDE_STATUSBAR -> activity.applyStatusBarSetting()
        }
    }
}
