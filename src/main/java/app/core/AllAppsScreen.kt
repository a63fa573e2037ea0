package app.core

import android.graphics.drawable.Drawable
import androidx.core.content.edit
import dralalio.launcher.R
import dralalio.launcher.core.Launcher
import dralalio.launcher.scrollbar.LinkedCollectionForSwipeDecorator
import dralalio.launcher.scrollbar.ScrollbarItems
import dralalio.launcher.scrollbar.ScrollbarSection
import dralalio.launcher.util.LauncherState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.atomic.AtomicReference

class AllAppsScreen(l: Launcher, presenter: HomePresenter) :
    BaseScreen(l, ActionType.ALL, arrayOf(9), presenter) {

    private var toolbarEnabled = l.prefs.getBoolean("key_toolbar", false)
    /**
     * Held in an AtomicReference because the list build reads it on Dispatchers.Default while
     * onDataChanged replaces it.
     */
    private val sections = AtomicReference<Tile>(ScreenHeader(l, l.state.headerData))
    /**
     * A search drawable exists only while the toolbar preference is off; toggleToolbar keeps the
     * same rule.
     */
    private var toolbar: TintedDrawable? =
        if (!toolbarEnabled) TintedDrawable(app, R.drawable.ic_outline_search_24dp) else null

    override val canShowHeader: Boolean
        get() = false

    override val shouldShowScrollbar: Boolean
        get() = true

    init {
        initScreen()
    }

    // Builds the list items and the scrollbar sections off the main thread.
    override suspend fun refreshData() {
        val spans = withContext(Dispatchers.Default) {
            val apps: List<AppEntry> = launcher.appRepository.current.apps
            // Cleared before rebuilding so indices from a previous app list do not remain.
            launcher.sectionIndex.clear()
            val spans = LinkedCollectionForSwipeDecorator(
                launcher, apps.size
            )
            val favoritesIcon: Drawable = launcher.context
                .getDrawable(R.drawable.ic_round_star_border_24px)!!
            spans.addSection(
                ScrollbarSection(
                    favoritesIcon,
                    "",
                    ScrollbarItems.FAVORITES
                )
            )
            // Item order is fixed: header item, apps, the optional upgrade action, then settings
            // last.
            spans.addItem(sections.get())
            for (info in apps) {
                val item: EntryItem =
                    AppEntryItem(launcher, 0, info)
                spans.addItem(if (info is ShortcutEntry) launcher.itemWrapper.wrap(item) else item)
            }
            if (!launcher.licenseManager.license.isPro) {
                spans.addItem(
                    ActionItem(launcher, ActionItem.Action.PRO_UPGRADE)
                )
            }
            spans.addItem(
                ActionItem(launcher, ActionItem.Action.SETTINGS)
            )
            spans
        }
        // Assigned after withContext returns, so the results are published on the caller's
        // context, not the background one.
        hsiList = spans.hsiList
        scrollbarSections = spans.scrollbarSections
        launcher.scrollbar.bind(scrollbarModel)
    }

    fun setToolbar(drawable: TintedDrawable?) {
        toolbar = drawable
    }

    override fun getToolbar(): TintedDrawable? = toolbar

    override fun onDataChanged(dl: LauncherState) {
        val s = ScreenHeader(launcher, dl.headerData)
        sections.set(s)
        if (recentApps.isNotEmpty()) {
            // Slot 0 holds the header, and it is refreshed only when the adapter is attached to
            // this screen.
            recentApps[0] = s
            if (listAdapter.isAttachedTo(this)) {
                listAdapter.refreshItem(0)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        launcher.overlay.dismiss()
    }

    fun toggleToolbar() {
        toolbarEnabled = !toolbarEnabled
        setToolbar(
            if (toolbarEnabled) null else TintedDrawable(
                app,
                R.drawable.ic_outline_search_24dp
            )
        )
        launcher.prefs.edit {
            putBoolean("key_toolbar", toolbarEnabled)
        }
        // Invalidated after saving so the screen redraws with the new toolbar state.
        launcher.screenManager.invalidate(this)
    }

    override fun onBackPressed(): Boolean {
        launcher.overlay.dismiss()
        // Back is always consumed after dismissing the overlay.
        return true
    }
}
