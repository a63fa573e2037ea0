package dralalio.launcher.util

import android.content.ComponentName

/** The provider component of a home widget. */
class WidgetProviderName(packageName: String, className: String) {
    val componentName = ComponentName(packageName, className)
}
