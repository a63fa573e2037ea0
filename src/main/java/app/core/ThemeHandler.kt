/*
 * Tracks each activity from creation to destruction through the application's lifecycle callbacks,
 * which are registered at construction. recreate restarts all tracked activities at once, while
 * requestRecreate only marks them, and each marked activity is recreated on its next resume. A
 * destroyed activity is dropped from both the tracked list and the marked set.
 */
package app.core

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle

/**
 * Recreates the open activities when the theme changes, at once or when each comes to the front
 * again.
 */
class ThemeHandler(context: Context) : Application.ActivityLifecycleCallbacks {
    private val activities = ArrayList<Activity>()
    private val pending = HashSet<Activity>()

    init {
        (context.applicationContext as Application).registerActivityLifecycleCallbacks(this)
    }

    fun recreate() {
        // Iterates a copy so that lifecycle callbacks changing the list cannot disturb the loop.
        activities.toList().forEach { it.recreate() }
    }

    fun requestRecreate() {
        pending.addAll(activities)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activities.add(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        // remove returns true only for a marked activity, so each mark causes exactly one
        // recreate.
        if (pending.remove(activity)) activity.recreate()
    }

    override fun onActivityDestroyed(activity: Activity) {
        activities.remove(activity)
        pending.remove(activity)
    }

    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
