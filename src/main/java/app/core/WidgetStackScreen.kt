/*
 * Lists one package's widget providers as preview tiles, in the order they are passed in, and
 * gives the tiles the pixel bounds they clamp their preview size to. The title is the application
 * label of the first provider's package, so an empty list throws NoSuchElementException from
 * first().
 */
package app.core

import android.appwidget.AppWidgetProviderInfo
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext

typealias WidgetItem = WidgetStackScreen

/**
 * The widget providers of one package, one tile each (largest first); choosing one binds it.
 */
class WidgetStackScreen(launcherContext: LauncherContext, private val widgets: List<AppWidgetProviderInfo>) :
    BaseScreen(launcherContext, ActionType.WIDGET_PREVIEW_SECONDARY) {
    private val packageManager = launcherContext.context.packageManager
    override val title: CharSequence =
        packageManager.getApplicationInfo(widgets.first().provider.packageName, 0).loadLabel(packageManager)
    /**
     * Pixel bounds read once; a tile throws ArithmeticException if maxSize is below minSize.
     */
    val minSize = launcherContext.context.resources.getDimensionPixelSize(R.dimen.widget_preview_secondary_min_height)
    val maxSize = launcherContext.context.resources.getDimensionPixelSize(R.dimen.widget_preview_secondary_max_height)

    override suspend fun refreshData() {
        setItems(widgets.map { WidgetSecondaryPreviewItem(launcher, this, it) })
    }
}
