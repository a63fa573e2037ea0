/*
 * Tracks whether given packages are installed and enabled, and tells observers when that changes.
 * A receiver registered at construction hears package added, removed and changed broadcasts. For
 * each one it re-checks every observer whose package name matches. register adds an observer and
 * checks it at once, so its state is set before any broadcast arrives.
 */
package dralalio.launcher.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager

/**
 * Watches the packages the launcher works with: each registered observer is told when its app is
 * installed or removed.
 */
class CoreRegistry(private val launcher: LauncherContext) {

    /** Follows one package; [isInstalled] is current from registration on. */
    open class EdgeAppObserver(val packageName: String) {
        /**
         * False until the first check that register runs.
         */
        var isInstalled = false
            private set

        open fun onAppAvailable() {
            isInstalled = true
        }

        open fun onAppUnavailable() {
            isInstalled = false
        }
    }

    private val observers = mutableListOf<EdgeAppObserver>()

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val pkg = intent.data?.schemeSpecificPart ?: return
            // Several observers may follow one package; each one is re-checked.
            for (o in observers) if (o.packageName == pkg) update(o)
        }
    }

    init {
        val filter = IntentFilter(Intent.ACTION_PACKAGE_ADDED)
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED)
        // A package can be disabled without being removed, and update counts a disabled package as
        // not installed.
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED)
        filter.addDataScheme("package")
        launcher.context.registerReceiver(receiver, filter)
    }

    fun register(observer: EdgeAppObserver) {
        observers += observer
        update(observer)
    }

    private fun update(observer: EdgeAppObserver) {
        val installed = try {
            launcher.context.packageManager.getApplicationInfo(observer.packageName, 0).enabled
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
        // onAppAvailable runs on every check that finds the package, even a repeated one;
        // onAppUnavailable runs only when the state goes from installed to not installed.
        if (installed) observer.onAppAvailable() else if (observer.isInstalled) observer.onAppUnavailable()
    }
}
