/*
 * Resizes a widget's host height on the main dispatcher, so the view change runs on the UI thread.
 */
package dralalio.launcher.ui

import app.core.WidgetTile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun resizeOnMainThread(widget: WidgetTile) {
    withContext(Dispatchers.Main) {
        widget.resizeHostHeight()
    }
}
