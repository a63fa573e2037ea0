/*
 * Lets the user pick a replacement icon for one feed item from the first custom icon pack.
 * refreshData reads the packs from the launcher's icon pack cache; on a miss it loads them on the
 * IO dispatcher and caches them. List items store and read drawables through the IconHolder
 * methods backed by an LRU cache. Choosing an icon sets or clears the item's custom icon and
 * applies the changes; a successful apply clears the adapter factory.
 */
package app.core

import android.graphics.drawable.Drawable
import android.util.LruCache
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.icon.BaseIconProvider
import dralalio.launcher.icon.CustomIconPack
import dralalio.launcher.icon.DrawableCustomIcon
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SelectCustomIconScreen(
    launcher: LauncherContext,
    private val iconProvider: BaseIconProvider,
    private val item: FeedItem
) : BaseScreen(launcher, ActionType.CUSTOM_ICON), IconHolder {

    /**
     * Keeps at most 100 drawables keyed by id and evicts the oldest, so getIconDrawable can return
     * null for an id that was put earlier.
     */
    private val drawableCache = LruCache<Int, Drawable>(100)
    private var customPacks = emptyList<CustomIconPack>()
    override val summary = context.getString(
        R.string.concatenation_dot,
        context.getText(R.string.app_options_edit_icon),
        item.title
    )
    override fun isEditable() = true

    override val iconPack: BaseIconProvider
        get() = iconProvider

    override fun onResume() {
        super.onResume()
        launcher.activeState.isActive = true;
    }

    override fun onPause() {
        super.onPause()
        launcher.activeState.isActive = false
    }

    override fun onItemsUpdated(added: List<FeedItem>, removed: List<FeedItem>, updated: List<FeedItem>) {
        // We don't want to react on this.
    }

    override suspend fun refreshData() {
        // A cache hit skips loading, and loadCustomIcons caches what it loads. Only the first
        // pack's icons become list items; an empty pack list gives an empty item list.
        customPacks = launcher.iconPackCache.get(iconPack) ?: loadCustomIcons()
        items = customPacks.firstOrNull()?.icons?.mapTo(ArrayList()) { CustomIconListItem(launcher, this, it) } ?: ArrayList(0)
    }

    override fun putIconDrawable(id: Int, drawable: Drawable) {
        drawableCache.put(id, drawable)
    }

    override fun setDefaultIcon(drawable: Drawable?) {
        // A null drawable passes null, which clears the item's custom icon instead of setting one.
        launcher.iconManager.setCustomIcon(item, drawable?.let { DrawableCustomIcon(it) })
        applyChanges()
    }

    fun openIconPicker() {
        // With no packs, either before refreshData or because none were found, the picker is not
        // opened.
        if (customPacks.isEmpty()) return
        launcher.adapterFactory
                .openScreen(IconSelectionListener(launcher, iconPack, item, customPacks, this))
    }

    override fun getIconDrawable(id: Int) = drawableCache[id]

    private suspend fun loadCustomIcons() = withContext(Dispatchers.IO) {
        iconProvider.loadIcons()
    }.also {
        launcher.iconPackCache.put(iconPack, it)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SelectCustomIconScreen) return false
        if (!super.equals(other)) return false
        if (iconPack != other.iconPack) return false
        return item == other.item
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + iconPack.hashCode()
        result = 31 * result + item.hashCode()
        return result
    }

    override fun applyChanges(): Boolean {
        if (super.applyChanges()) {
            launcher.adapterFactory.clear()
            return true
        }
        return false
    }
}
