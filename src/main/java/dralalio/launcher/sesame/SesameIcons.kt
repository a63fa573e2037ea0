package dralalio.launcher.sesame

import android.graphics.drawable.Drawable
import android.net.Uri
import android.content.pm.PackageManager
import dralalio.launcher.core.Launcher

/** Icons of Sesame shortcuts. */
object SesameIcons {

    /**
     * The icon behind Sesame's icon URI; without one (or when it cannot be read), the icon of the
     * shortcut's app, and last the system's default app icon.
     */
    fun loadIcon(launcher: Launcher, uri: String?, label: String?, packageName: String?): Drawable {
        val context = launcher.context
        if (uri != null) {
            try {
                context.contentResolver.openInputStream(Uri.parse(uri))?.use { stream ->
                    Drawable.createFromStream(stream, label)?.let { return it }
                }
            } catch (e: Exception) {
                // Falls back to the app's icon below.
            }
        }
        if (packageName != null) {
            try {
                return context.packageManager.getApplicationIcon(packageName)
            } catch (e: PackageManager.NameNotFoundException) {
            }
        }
        return context.packageManager.defaultActivityIcon
    }
}
