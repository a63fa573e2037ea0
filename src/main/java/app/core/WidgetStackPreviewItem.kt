/*
 * Represents one app in a widget picker list as a tile that groups all of that app's widget
 * providers. Construction sorts the providers by area and keeps the largest as the representative
 * one. Binding sizes the preview from that provider's minimum dimensions, then loads the label,
 * count text and images on the IO dispatcher. The results are bound to the holder only if the job
 * is still active. A click opens the options for the only widget, or a WidgetStackScreen listing
 * every provider.
 */
package app.core

import android.appwidget.AppWidgetProviderInfo
import android.content.pm.ApplicationInfo
import android.graphics.drawable.Drawable
import android.view.View
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.scrollbar.ScrollbarHolder
import dralalio.launcher.scrollbar.TextScrollbarHolder
import dralalio.launcher.util.ViewUtils
import dralalio.launcher.util.logError
import dralalio.launcher.widget.WidgetViewHolder
import java.lang.ref.WeakReference
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class WidgetStackPreviewItem(
    launcherContext: LauncherContext,
    private val screen: PrimaryWidgetPreviewScreen,
    private val appInfo: ApplicationInfo,
    widgets: List<AppWidgetProviderInfo>
) : Tile(launcherContext, 17, appInfo.loadLabel(screen.packageManager)) {

    private val label: CharSequence = appInfo.loadLabel(screen.packageManager)
    val slug: String = screen.adapter.slugify(label)
    override val scrollbar: ScrollbarHolder = TextScrollbarHolder(slug)
    private val widgets: List<AppWidgetProviderInfo> = widgets.sortedWith(WidgetProviderSizeComparator)
    /**
     * The list must not be empty, because first() throws NoSuchElementException on an empty list;
     * after sorting, this is the largest provider.
     */
    private val providerInfo = this.widgets.first()

    override fun onBindViewHolderInternal(vh: TileAdapter.TileViewHolder) {
        // Only a WidgetViewHolder offers the preview view and bind call used below; any other
        // holder fails with IllegalArgumentException.
        require(vh is WidgetViewHolder)

        val displayInfo = launcherContext.displayInfo
        val widgetHeight = providerInfo.minHeight * displayInfo.density
        // The width is floored at 1, so a provider whose minWidth is zero cannot cause a division
        // by zero.
        val aspectRatio = widgetHeight / max(providerInfo.minWidth * displayInfo.density, 1f)
        val previewView = vh.getPreviewView()
        val minHeight = screen.minHeight
        // Example: with minHeight 100, minWidth 50 and density 2, widgetHeight is 200 and
        // aspectRatio is 2, so height is 200 * 0.25 * 2 = 100; wide widgets use a factor of 1.
        val height = (widgetHeight * 0.25 * max(1f, aspectRatio)).toInt()
        val maxHeight = screen.maxHeight

        // Clamp the preview height into the owner's allowed range
        if (maxHeight < minHeight) {
            throw ArithmeticException("max ($maxHeight) < min ($minHeight)")
        }
        ViewUtils.fitHeight(previewView, max(minHeight, min(height, maxHeight)))

        // The weak reference keeps the pending job from holding a discarded holder alive.
        val ref = WeakReference(vh)
        // Cancelling first stops an earlier load for this holder from binding stale data after a
        // rebind.
        vh.cancelPendingJob()
        vh.setJob(launcherContext.launch {
            val previewData = withContext(Dispatchers.IO) {
                PreviewData(
                    label,
                    context.resources.getQuantityString(
                        R.plurals.widgets_amount,
                        widgets.size,
                        widgets.size
                    ),
                    (try {
                        // Falls back to the provider icon when there is no preview image; any
                        // failure is logged and leaves the image null.
                        providerInfo.loadPreviewImage(context, 0)
                            ?: providerInfo.loadIcon(context, 0)
                    } catch (e: Exception) {
                        e.logError()
                        null
                    }),
                    appInfo.loadIcon(screen.packageManager)
                )
            }

            // A job that was cancelled while loading, for example by a later rebind, skips
            // binding.
            if (!isActive) {
                return@launch
            }
            ref.get()?.bind(previewData.title, previewData.subtitle, previewData.previewImage, previewData.icon)
        })
    }

    override fun onClick(vh: TileAdapter.TileViewHolder, v: View) {
        if (widgets.size == 1) {
            launcherContext.widgetOptions.open(providerInfo)
        } else {
            launcherContext.screenHost.openScreen(WidgetStackScreen(launcherContext, widgets))
        }
    }

    // Orders widgets by area, largest first
    private object WidgetProviderSizeComparator : Comparator<AppWidgetProviderInfo> {
        override fun compare(a: AppWidgetProviderInfo, b: AppWidgetProviderInfo): Int {
            return b.minWidth * b.minHeight - a.minWidth * a.minHeight
        }

    }

    private class PreviewData(
        val title: CharSequence,
        val subtitle: CharSequence,
        val previewImage: Drawable?,
        val icon: Drawable
    )

}
