/*
 * Ties the launcher's search activation to the home activity lifecycle and to home-key presses.
 * Nothing gated runs until enable() sets the enabled flag. startSearch registers the notification
 * target, resets header and scrollbar and triggers the search launcher, guarded by triggered.
 * onDeactivate clears triggered and records pauseTime, which onActivityResume compares with
 * resumeTime to either reopen search or cancel the running session. handleHomeKey debounces
 * presses and routes them to home search or tryOpenSearch.
 */
package app.core

import android.content.Context
import android.os.Handler
import android.view.inputmethod.InputMethodManager
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.notification.NotificationListener
import dralalio.launcher.ui.HomeActivity

class HomeSearchTrigger(private val launcher: LauncherContext) {
    init {
        // Fails early when the input method service is unavailable
        launcher.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    }

    private var enabled = false
    /**
     * Set only by startSearch and cleared only by onDeactivate, so search setup runs at most once
     * between deactivations.
     */
    private var triggered = false
    /**
     * Time of the last accepted home-key event; later events within 300 ms of it are dropped.
     */
    private var lastDispatch = 0L
    private var resumeTime = 0L
    /**
     * Recorded by onDeactivate and compared against resumeTime to tell a long absence from a quick
     * return.
     */
    private var pauseTime = 0L

    private fun startSearch(timestamp: Long) {
        if (!enabled || triggered) {
            return
        }
        triggered = true
        NotificationListener.register(launcher.notificationTarget())
        launcher.homeScreen().headerPresenter()?.initHeader()
        launcher.resetScrollbar()
        launcher.searchLauncher().trigger(timestamp)
    }

    private fun dismissSearch() {
        launcher.homeScreen().resetSubscriptionWarning()
    }

    fun retrySearch() {
        if (!enabled) {
            return
        }
        tryOpenSearch()
    }

    fun onActivityResume(activity: HomeActivity) {
        resumeTime = System.currentTimeMillis()
        launcher.scrollbarHandle().enabled = true

        if (!enabled || triggered) {
            return
        }
        // Example: paused at 10000 and resumed at 16000 exceeds 15000, so search may reopen;
        // resuming at 14000 cancels the session instead.
        if (resumeTime > pauseTime + 5_000) {
            val mode = launcher.homeScreen().currentMode()
            if (mode == ActionType.HOME || mode == ActionType.ALL || mode == ActionType.SEARCH) {
                tryOpenSearch(fromKeyEvent = true)
                if (mode != ActionType.HOME) {
                    launcher.searchLauncher().dismiss()
                    // Handler() binds to the current thread's looper, so animations end on a later
                    // message rather than inline.
                    Handler().post {
                        activity.scrollbarLayout.endItemAnimations()
                    }
                }
            }
        } else {
            launcher.searchSession().cancel()
        }
        launcher.homeScreen().setSearchTimestamp(resumeTime)
        startSearch(resumeTime)
    }

    fun handleHomeKey(activity: HomeActivity, pressed: Boolean) {
        if (!enabled) {
            return
        }
        val now = System.currentTimeMillis()
        // Example: events at 1000 and 1250 ms; the second is ignored and lastDispatch stays 1000.
        if (now <= lastDispatch + 300) {
            return
        }
        lastDispatch = now
        activity.closeKeyboard(doLayout = true)

        // Releases, and presses within 300 ms of a resume, only close the keyboard.
        if (!pressed || now <= resumeTime + 300) {
            return
        }
        if (launcher.homeScreen().currentMode()
                == ActionType.HOME
            && launcher.preferences
                .getBoolean("dralalio.launcher.key.HOME_SEARCH", false)
            && !launcher.purchaseState().isPro
            && !launcher.searchSession().isRunning
        ) {
            launcher.homeScreen().showHomeSearch()
        } else {
            tryOpenSearch(fromKeyEvent = true)
        }
    }

    /**
     * Returns false only when the root view is blocked or no case below applies; key events reset
     * the subscription warning and report true.
     */
    fun tryOpenSearch(fromKeyEvent: Boolean = false): Boolean {
        if (launcher.rootView().isBlocked) {
            return false
        }
        if (launcher.searchSession().isKeyboardShown && !fromKeyEvent) {
            return true
        }
        return if (fromKeyEvent) {
            launcher.homeScreen().resetSubscriptionWarning()
            true
        } else if (launcher.homeScreen().isSearchActive) {
            true
        } else {
            fromKeyEvent
        }
    }

    fun onActivityPause() {
        launcher.scrollbarHandle().clear()
        if (enabled) {
            dismissSearch()
        }
    }

    fun onDeactivate() {
        // Undoes startSearch only if it actually ran; clearing triggered lets the next resume or
        // enable start search again.
        if (enabled && triggered) {
            triggered = false
            launcher.rootView().reset()
            launcher.searchLauncher().dismiss()
        }
        launcher.scrollbarHandle().enabled = false
        NotificationListener.unregister()
        pauseTime = System.currentTimeMillis()
    }

    fun onFocusLost() {
        launcher.scrollbarHandle().refresh()
    }

    /**
     * Turns on the gated paths and immediately attempts startSearch with the current time.
     */
    fun enable() {
        enabled = true
        dismissSearch()
        startSearch(System.currentTimeMillis())
    }

    /**
     * Callback shape for search cancellation and for triggering with a timestamp.
     */
    interface SearchCallback {
        fun onCancel()
        fun onTrigger(time: Long)
    }

    companion object
}
