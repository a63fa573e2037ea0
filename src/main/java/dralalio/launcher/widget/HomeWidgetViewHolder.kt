package dralalio.launcher.widget

import android.appwidget.AppWidgetHostView
import android.view.View
import android.view.ViewGroup
import app.core.TileAdapter
import app.core.TileListener
import app.core.WidgetTile
import dralalio.launcher.core.LauncherContext

/**
 * Holder of the home widget's row: the frame that holds the widget's own view, made by the
 * launcher's AppWidgetHost for the widget id and sized by [WidgetTile.updateWidgetSize].
 */
class HomeWidgetViewHolder(core: LauncherContext, listener: TileListener, view: View) : TileAdapter.TileViewHolder(core, listener, view) {

    private val frame = view as ViewGroup
    var hostView: AppWidgetHostView? = null
        private set

    fun bind(tile: WidgetTile) {
        var widgetView = hostView
        if (widgetView == null || widgetView.appWidgetId != tile.widgetId) {
            val host = core.widgetHost
            widgetView = host.createView(core.context, tile.widgetId, host.getProviderInfo(tile.widgetId))
            frame.removeAllViews()
            frame.addView(widgetView)
            hostView = widgetView
        }
        // The size needs the row's laid-out width, so it is applied once the row has one.
        if (frame.width > 0) {
            tile.updateWidgetSize(frame, widgetView, true)
        } else {
            frame.post { tile.updateWidgetSize(frame, widgetView, true) }
        }
    }
}
