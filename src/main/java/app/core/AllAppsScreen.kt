/*
 * Builds the screen that lists every app. refreshData assembles the rows on a background
 * dispatcher: a header tile, one item per app entry (shortcut entries wrapped), an upgrade row for
 * non-pro users and a settings row. It then publishes the rows and scrollbar sections once back on
 * the caller's context. The header tile sits in an AtomicReference so that onDataChanged can swap
 * in a new one while a refresh reads it on another thread. The search toolbar drawable exists only
 * while the saved "key_toolbar" flag is false, and toggleToolbar flips and saves that flag.
 */
package app.core

import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.content.edit
import dralalio.launcher.R
import dralalio.launcher.core.Launcher
import dralalio.launcher.purchase.ui.PurchaseProActivity
import dralalio.launcher.scrollbar.SectionedRows
import dralalio.launcher.scrollbar.ScrollbarItems
import dralalio.launcher.scrollbar.ScrollbarSection
import dralalio.launcher.ui.HomeActivity
import dralalio.launcher.util.LauncherState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.atomic.AtomicReference

class AllAppsScreen(launcher: Launcher, presenter: HomePresenter) :
    BaseScreen(launcher, ActionType.ALL, arrayOf(9), presenter) {

    /**
     * Read once at construction, with a default of false, so on a first run the toolbar drawable
     * below is created.
     */
    private var toolbarEnabled = launcher.prefs.getBoolean("key_toolbar", false)
    private val sections = AtomicReference<Tile>(ScreenHeader(launcher, launcher.state.headerData))
    /**
     * The logic is inverted: an enabled flag means no drawable.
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
            // The launcher-wide section index is reset on every refresh, from the background
            // dispatcher.
            launcher.sectionIndex.clear()
            val spans = SectionedRows(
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
            // The header is added first so that it lands at row 0, the row onDataChanged replaces.
            spans.addItem(sections.get())
            for (info in apps) {
                val item: EntryItem =
                    AppEntryItem(launcher, 0, info)
                // Shortcut entries go through the launcher's item wrapper; all other entries are
                // added unwrapped.
                spans.addItem(if (info is ShortcutEntry) launcher.itemWrapper.wrap(item) else item)
            }
            if (!launcher.purchaseModel.state.isPro) {
                spans.addItem(
                    ActionItem(launcher, ActionItem.Action.PRO_UPGRADE)
                )
            }
            spans.addItem(
                ActionItem(launcher, ActionItem.Action.SETTINGS)
            )
            spans
        }
        // These assignments run after withContext returns, so the screen's fields are never
        // written from the background dispatcher.
        hsiList = spans.hsiList
        scrollbarSections = spans.scrollbarSections
        launcher.scrollbarState().setSections(scrollbarModel)
    }

    fun setToolbar(drawable: TintedDrawable?) {
        toolbar = drawable
    }

    override fun getToolbar(): TintedDrawable? = toolbar

    override fun onDataChanged(state: LauncherState) {
        val header = ScreenHeader(launcher, state.headerData)
        sections.set(header)
        // The empty check keeps index 0 from being written before the first refresh has filled the
        // list.
        if (recentApps.isNotEmpty()) {
            recentApps[0] = header
            // The row is redrawn only when the adapter currently shows this screen.
            if (listAdapter.isAttachedTo(this)) {
                listAdapter.refreshItem(0)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        launcher.playbackHolder().release(false)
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
        // The adapters are notified so that they pick up the new toolbar value from getToolbar.
        launcher.adapterFactory.notifyChanged()
    }

    override fun onBackPressed(): Boolean {
        launcher.playbackHolder().release(false)
        // Returning true consumes the back press after playback is released.
        return true
    }

    /** A row at the end of the list: the upgrade to pro, or the settings. */
    class ActionItem(launcher: Launcher, private val action: Action) :
        Tile(launcher, 0, action.ordinal - 10L, launcher.context.getString(action.title), launcher.context.getDrawable(action.icon)) {

        /**
         * Item ids come from ordinal - 10, so PRO_UPGRADE gets -10 and SETTINGS gets -9.
         */
        enum class Action(val title: Int, val icon: Int) {
            PRO_UPGRADE(R.string.purchase_pro_title, R.drawable.ic_round_star_border_24px),
            SETTINGS(R.string.app_list_button_settings, R.drawable.settings_gear)
        }

        override fun onClick(itemHolder: TileAdapter.TileViewHolder, view: View) {
            // A click does nothing when the view is not hosted by a HomeActivity.
            val activity = view.context as? HomeActivity ?: return
            when (action) {
                Action.PRO_UPGRADE -> PurchaseProActivity.start(launcherContext, activity)
                Action.SETTINGS -> activity.openSettings()
            }
        }
    }
}
