package app.core

import androidx.lifecycle.MutableLiveData
import dralalio.launcher.ui.HomeActivity

/** Holds the current [HomeFeature] and shows it on a [HomeActivity]. */
open class PlaybackHolder {

    /**
     * LiveData values must be set from the main thread.
     */
    private val liveData = MutableLiveData<HomeFeature>()

    /** The current [HomeFeature], if any. */
    val current: HomeFeature? get() = liveData.value

    /**
     * Observes the current [HomeFeature] for the given activity:
     *
     * 1. A new feature dismisses the shown screen handle and creates one for the new feature.
     * 2. The feature already shown only refreshes its screen handle.
     * 3. `null` dismisses the shown screen handle and clears it.
     */
    fun observe(activity: HomeActivity) = liveData.observe(activity) { activity.handleLiveEffect(it) }

    fun setCurrent(newFeature: HomeFeature) {
        // The outgoing feature gets onActivated before being replaced, even when newFeature is the
        // same instance.
        liveData.value?.onActivated()
        liveData.value = newFeature
    }

    private fun HomeActivity.handleLiveEffect(nextTarget: HomeFeature?) {
        when (nextTarget) {
            null -> {
                screenHandle?.dismiss()
                screenHandle = null
            }
            else -> {
                val handle = screenHandle
                when {
                    handle == null -> applyTo(nextTarget)
                    // Uses equals, so an equal but distinct feature only refreshes the existing
                    // handle.
                    handle.feature != nextTarget -> {
                        handle.dismiss()
                        applyTo(nextTarget)
                    }
                    else -> handle.refresh()
                }
            }
        }
    }

    /** Creates the screen handle of the given [HomeFeature] and sets it on the [HomeActivity]. */
    private fun HomeActivity.applyTo(screen: HomeFeature) {
        // Overwrites screenHandle without dismissing it, so callers dismiss any shown handle
        // first.
        screenHandle = screen.createItem(this)
    }

    /**
     * Clears the current [HomeFeature]. If [respectAbandonState] is set, a feature that is not
     * visible is kept. Returns whether the feature was cleared.
     */
    fun release(respectAbandonState: Boolean): Boolean { return when (val screen = liveData.value) {
        null -> false
        else -> {
            // An invisible feature is kept when abandon state is respected, and false is returned.
            if (respectAbandonState && !screen.isVisible()) return false

            // Here liveData.value is the same feature as screen.
            liveData.value?.onActivated()
            // Setting null makes the observer dismiss and clear the screen handle.
            liveData.value = null; true
        }
    } }

    /** Returns whether a [HomeFeature] is currently set. */
    val hasCurrent get() = current != null

    /** Clears the current [HomeFeature] if it is supported. */
    fun stopIfPlaying() {
        // Ignores visibility, so a supported feature is always cleared.
        if (liveData.value?.isSupported() == true) release(respectAbandonState = false)
    }

    /** Returns [HomeFeature.isAllowedNow] of the current feature, or false if none is set. */
    fun isPlaying() = liveData.value?.isAllowedNow() ?: false

}
