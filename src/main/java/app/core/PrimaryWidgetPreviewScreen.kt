/*
 * Builds a screen that lists the available home-screen widgets, grouped by the app that supplies
 * them. refreshData reads the providers on the IO dispatcher and drops reconfigurable ones, plus
 * filtered packages when filtering is on. It then groups the rest by package, wraps each package
 * it can resolve in a preview item, and fills a scrollbar with a header and the sorted items. The
 * screen registers itself as a widget-options listener when constructed and unregisters in
 * onDestroy. The constructor is private, so openIfSafe is the only way to create it.
 */
package app.core

import android.appwidget.AppWidgetProviderInfo
import android.widget.Toast
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.imported.LauncherWidgetHost
import dralalio.launcher.scrollbar.WidgetScrollbar
import dralalio.launcher.util.AppUtils
import dralalio.launcher.util.PackageUtils
import dralalio.launcher.util.SystemPackageList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PrimaryWidgetPreviewScreen private constructor(launcherContext: LauncherContext) : BaseScreen(launcherContext, ActionType.WIDGET_PREVIEW_PRIMARY), LauncherWidgetHost.Listener {
    override val title = launcherContext.context.getText(launcherContext.widgetOptions.titleResId)

    /**
     * Supplies the provider list that refreshData reads.
     */
    private val widgetHost = launcherContext.widgetOptions
    val minHeight = launcherContext.context.resources.getDimensionPixelSize(R.dimen.widget_preview_primary_min_height)
    val maxHeight = launcherContext.context.resources.getDimensionPixelSize(R.dimen.widget_preview_primary_max_height)
    val packageManager = launcherContext.context.packageManager!!
    val adapter: ShortcutIconLoader

    init {
        adapter = ShortcutIconLoader(launcherContext)
        // This registration is undone in onDestroy; until then, listener callbacks reach refresh,
        // which rebuilds the list.
        launcherContext.widgetOptions.addListener(this)
    }

    override suspend fun refreshData() {
        // Provider reads and package lookups run off the main thread, and only the finished
        // scrollbar comes back to the caller's context.
        val scrollbar = withContext(Dispatchers.IO) {
            val providers = widgetHost.providers

            // Group all widgets by package
            val allPackages = HashMap<String, MutableList<AppWidgetProviderInfo>>()

            val widgets = ArrayList<WidgetStackPreviewItem>()
            val filter = PackageUtils.isFilteringEnabled()
            for (provider in providers) {
                if (AppUtils.isReconfigurable(provider)) {
                    continue
                }

                // When filtering is on, skip Huawei packages and the listed ones
                if (filter) {
                    val packageName = provider.provider.packageName
                    // The substring match ignores case, so any capitalisation of it in a package
                    // name is excluded.
                    if (packageName.contains("huawei", true) || packageName in SystemPackageList.getSystemPackages()) {
                        continue
                    }
                }

                val packageName = provider.provider.packageName
                // Appends to the package's existing list, or starts a one-element list, so each
                // key keeps its providers in the order they were read.
                allPackages[packageName]?.apply {
                    add(provider)
                } ?: allPackages.put(packageName, ArrayList<AppWidgetProviderInfo>().apply {
                    add(provider)
                })
            }

            for ((packageName, providersInfo) in allPackages) {
                // A package whose application info cannot be found is dropped, along with all of
                // its widgets.
                PackageUtils.findApplicationInfo(packageManager, packageName)?.run {
                    widgets.add(WidgetStackPreviewItem(launcher, this@PrimaryWidgetPreviewScreen, this, providersInfo))
                }
            }

            // The initial size counts every widget plus the header item added on the next line.
            val scrollbar = WidgetScrollbar(launcher, widgets.size + 1)
            scrollbar.addItem(ScrollbarHeaderView(launcher, launcher.widgetComponents.widgetHost))
            // The header is added first and stays first; only the widget items are sorted by
            // title.
            widgets.sortedWith(WidgetInfoComparator()).forEach { scrollbar.addItem(it) }

            return@withContext scrollbar
        }

        // An empty result is reported as an unknown error, but the empty items and header are
        // still applied below, clearing the screen.
        if (scrollbar.items.isEmpty()) {
            ErrorLogger.showUnknownError(launcher.context)
        }
        this.setItems(scrollbar.items)
        this.setHeader(scrollbar.header)
    }

    override fun openSettings(): Boolean {
        launcher.homeActivity.openSettings()
        return true
    }

    override fun refresh() {
        updateListAndScrollbar()
    }

    override fun onDestroy() {
        super.onDestroy()
        launcher.widgetOptions.removeListener(this)
    }

    companion object {
        fun openIfSafe(launcherContext: LauncherContext): Boolean {
            val context = launcherContext.context
            // In safe mode no screen opens; the user gets a short toast and the caller gets false.
            if (context.packageManager.isSafeMode) {
                Toast.makeText(context, R.string.safemode_widget_error, Toast.LENGTH_SHORT).show()
                return false
            }
            launcherContext.screenHost.openScreen(PrimaryWidgetPreviewScreen(launcherContext))
            return true
        }
    }
}
