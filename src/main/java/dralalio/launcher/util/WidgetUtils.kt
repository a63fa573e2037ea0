package dralalio.launcher.util

import android.content.Context
import dralalio.launcher.core.LauncherApplication

/** The home widgets' updates: the launcher's widget host listens for them while started. */
object WidgetUtils {
    fun start(context: Context) = LauncherApplication.fromContext(context).widgetHost.startListening()

    fun stop(context: Context) = LauncherApplication.fromContext(context).widgetHost.stopListening()

    /** The home widgets are loaded again from the Widget table. */
    fun refresh(context: Context) = LauncherApplication.fromContext(context).widgetHost.refresh()
}
