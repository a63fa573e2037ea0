package app.core

import android.view.View
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.icon.CustomIcon
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

typealias IconItem = CustomIconListItem
typealias ScaledDrawable = InsetPaddedDrawable
internal typealias IconPickerPage = SelectCustomIconScreen
internal typealias IconSelectionListener = app.SearchCustomIconsScreen

/** Whether a custom icon picker is the screen shown. */
class ActiveState {
    @Volatile
    var isActive = false
}

/** Told the icons an icon search found; it holds the icons its rows show. */
internal interface SearchCallback : IconHolder {
    fun onResult(result: SearchCustomIconTask.SearchResult)
}

/**
 * A row of an icon pack's icon: the drawable loads once (kept by [holder]), and a click makes it
 * the item's icon.
 */
class CustomIconListItem(launcher: LauncherContext, private val holder: IconHolder, val entry: CustomIcon) :
    Tile(launcher, 15, entry.name.hashCode().toLong(), entry.name) {

    private val drawableId = entry.name.hashCode()

    override fun onLayout(holder: TileAdapter.TileViewHolder) {
        val row = holder as? PreviewViewHolder ?: return
        row.titleView?.text = entry.name
        row.job?.cancel()
        val cached = this.holder.getIconDrawable(drawableId)
        row.iconImageView?.setImageDrawable(cached)
        if (cached == null) row.job = launcherContext.launch {
            val drawable = withContext(Dispatchers.IO) { this@CustomIconListItem.holder.iconPack.loadDrawable(entry.name) } ?: return@launch
            this@CustomIconListItem.holder.putIconDrawable(drawableId, drawable)
            row.iconImageView?.setImageDrawable(drawable)
        }
    }

    override fun onClick(itemHolder: TileAdapter.TileViewHolder, view: View) {
        holder.setDefaultIcon(holder.getIconDrawable(drawableId) ?: holder.iconPack.loadDrawable(entry.name))
    }
}
