/*
 * Shows one widget provider as a tile with a sized preview and caption, and binds that provider
 * when clicked. Binding sizes the icon from the provider's minimum dimensions, then stops if the
 * holder's caption update returns true. Otherwise a launcher coroutine loads the badged label and
 * preview on the IO dispatcher and hands them to the holder if still active and reachable.
 */
package app.core

import android.appwidget.AppWidgetProviderInfo
import android.view.View
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.util.ViewUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference
import kotlin.math.max
import kotlin.math.min

typealias PreviewBaseHolder = Tile

class WidgetSecondaryPreviewItem(
        launcher: LauncherContext,
        private val item: WidgetItem,
        private val providerInfo: AppWidgetProviderInfo
) : PreviewBaseHolder(launcher, 16) {

    override fun onClick(holder: TileAdapter.TileViewHolder, view: View) {
        launcher.widgetOptions.bindWidget(providerInfo = providerInfo)
    }

    override fun onBindViewHolderInternal(holder: TileAdapter.TileViewHolder) {
        // Only WidgetPreviewViewHolder holders are accepted; any other holder type throws.
        val cvh = holder as? WidgetPreviewViewHolder ?: throw IllegalArgumentException("Failed requirement.")

        val displayInfo = launcher.displayInfo
        val minSize = providerInfo.minHeight * displayInfo.density
        val minWidth = providerInfo.minWidth * displayInfo.density
        // Half the scaled min height, enlarged for tall providers: min height 100, width 50 at
        // density 1 gives 100 * 0.5 * 2 = 100, before clamping to the item's bounds.
        val imageSize = (minSize * 0.5 * max(1f, minSize / max(minWidth, 1f))).toInt().let {
            val lower = item.minSize
            val upper = item.maxSize
            // Clamp into [lower, upper]; an empty range is an error
            if (upper < lower) {
                throw ArithmeticException("max ($upper) < min ($lower)")
            }
            max(lower, min(it, upper))
        }
        ViewUtils.setSize(cvh.iconView, imageSize)

        if (cvh.updateCaption("", null)) {
            return
        }

        // The weak reference keeps the coroutine from holding the holder alive while loading.
        val holderRef = WeakReference(cvh)
        cvh.setLoadJob(launcher.launch {
            val (label, icon) = withContext(Dispatchers.IO) {
                val label = context.packageManager.getUserBadgedLabel(providerInfo.loadLabel(context.packageManager), providerInfo.profile)
                // Falls back to the provider icon when no preview image loads.
                val icon = providerInfo.loadPreviewImage(context, 0) ?: providerInfo.loadIcon(context, 0)
                label to icon
            }
            if (isActive) {
                holderRef.get()?.setCaption(label, icon)
            }
        })
    }

}
