package dralalio.launcher.core

import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo

/**
 * The launcher's process. Starting it starts the boot loads; the first caller that needs the
 * [LauncherContext] waits for them to finish.
 */
class LauncherApplication : Application() {
    private lateinit var bootManager: BootManager

    val launcherContext: LauncherContext by lazy { bootManager.finishOnMainThread() }

    override fun onCreate() {
        super.onCreate()
        instance = this
        bootManager = BootManager(this)
    }

    companion object {
        private lateinit var instance: LauncherApplication

        fun fromContext(context: Context): LauncherContext =
            (context.applicationContext as LauncherApplication).launcherContext

        fun from(context: Context) = fromContext(context)

        fun get(context: Context) = fromContext(context)

        fun launcherContext(context: Context) = fromContext(context)

        fun isDebugBuild() = instance.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
    }
}
