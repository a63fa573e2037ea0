package dralalio.launcher.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import app.core.ErrorLogger
import app.core.getViewBounds

/**
 * Opens web pages in the user's browser, starting from the view that was tapped when there is one.
 */
object BrowserLauncher {
    fun open(context: Context, url: String, view: View? = null) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).withTaskFlags(false)
        intent.sourceBounds = view?.let { getViewBounds(it) }
        try {
            context.startActivity(intent)
        } catch (_: ActivityNotFoundException) {
            ErrorLogger.showActivityNotAvailable(context)
        }
    }
}
