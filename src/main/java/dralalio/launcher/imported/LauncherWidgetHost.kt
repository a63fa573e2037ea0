package dralalio.launcher.imported

import android.app.Activity
import android.appwidget.AppWidgetHost
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.Intent
import app.core.WidgetEntry
import app.core.WidgetTile
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * The launcher's AppWidgetHost: the installed providers for the picker, binding and configuring a
 * chosen provider, and the widget on home (the home-widget feed 5, rows of the Widget table).
 */
class LauncherWidgetHost(private val launcher: LauncherContext) : AppWidgetHost(launcher.context, HOST_ID) {

    interface Listener {
        /** The installed providers changed. */
        fun refresh()
    }

    private val listeners = CopyOnWriteArrayList<Listener>()
    private val manager = AppWidgetManager.getInstance(launcher.context)
    private val dao get() = launcher.database.widgetDao()
    private val feed get() = launcher.feeds.get(5)!!

    val titleResId = R.string.widget_picker_title
    val labelRes get() = titleResId
    val providers: List<AppWidgetProviderInfo> get() = manager.installedProviders
    val widgetHost get() = this
    val holder get() = this

    init {
        // The host takes the bound widgets' updates from the start.
        startListening()
    }

    fun getProviderInfo(id: Int): AppWidgetProviderInfo? = manager.getAppWidgetInfo(id)

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    override fun onProvidersChanged() {
        for (listener in listeners) listener.refresh()
    }

    /** Loads the widgets of the Widget table whose id is still bound into the home-widget feed. */
    fun refresh() {
        val entries = runBlocking(Dispatchers.IO) { dao.getAll() }
        feed.setItems(entries.mapNotNull { entry ->
            manager.getAppWidgetInfo(entry.widgetId)?.let { WidgetTile(launcher, entry).apply { applyProviderInfo(it) } }
        })
    }

    fun open(providerInfo: AppWidgetProviderInfo) = bindWidget(providerInfo)

    /** Binds a new widget id to the provider, asking the user first if the launcher may not bind. */
    fun bindWidget(providerInfo: AppWidgetProviderInfo) {
        val id = allocateAppWidgetId()
        if (manager.bindAppWidgetIdIfAllowed(id, providerInfo.provider)) {
            configure(launcher.homeActivity, id, providerInfo)
        } else {
            launcher.homeActivity.startActivityForResult(Intent(AppWidgetManager.ACTION_APPWIDGET_BIND)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, providerInfo.provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER_PROFILE, providerInfo.profile), REQUEST_BIND)
        }
    }

    private fun configure(activity: Activity, id: Int, info: AppWidgetProviderInfo) {
        if (info.configure != null) {
            activity.startActivityForResult(Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setComponent(info.configure)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id), REQUEST_CONFIGURE)
        } else {
            add(id, info)
        }
    }

    /** Handles the bind and configure results; false for other requests. */
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (requestCode != REQUEST_BIND && requestCode != REQUEST_CONFIGURE) return false
        val id = data?.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1) ?: -1
        if (id == -1) return true
        val info = manager.getAppWidgetInfo(id)
        if (resultCode != Activity.RESULT_OK || info == null) {
            deleteAppWidgetId(id)
        } else if (requestCode == REQUEST_BIND) {
            configure(activity, id, info)
        } else {
            add(id, info)
        }
        return true
    }

    /** Stores the bound widget and puts it on home. */
    private fun add(id: Int, info: AppWidgetProviderInfo) {
        val pm = launcher.context.packageManager
        val label = info.loadLabel(pm)
        val user = launcher.users.getSerialNumberForUser(info.profile)
        launcher.launch {
            val entry = withContext(Dispatchers.IO) {
                val row = WidgetEntry(0, info.provider.packageName, info.provider.className, user, System.currentTimeMillis(),
                    id, 100, 0, 0, label, label.lowercase(), 0)
                val rowId = dao.insert(row)
                WidgetEntry(rowId, row.packageName, row.className, row.userSerial, row.timeStamp, id, row.widthPercent, row.minHeightDp, row.mode, row.title, row.subtitle, row.flags)
            }
            val tile = WidgetTile(launcher, entry)
            tile.applyProviderInfo(info)
            set(tile)
            launcher.eventLogger.logWidgetAdd(tile)
            // Back from the picker to home, where the widget now is.
            launcher.screenHost.clear()
        }
    }

    /** Puts [tile] on home in place of the widget there; null takes the widget off home. */
    fun set(tile: WidgetTile?) {
        for (old in feed.items) {
            if (old is WidgetTile && old != tile) {
                deleteAppWidgetId(old.widgetId)
                launcher.launch(Dispatchers.IO) { dao.delete(old.record.id) }
            }
        }
        feed.replaceAll(listOfNotNull(tile))
    }

    /** The home widget's alignment: 0 with margins, 1 filling the screen's width. */
    fun setMode(mode: Int) {
        for (tile in feed.items) {
            if (tile !is WidgetTile) continue
            tile.mode = mode
            launcher.launch(Dispatchers.IO) { dao.setAlignment(tile.record.id, mode) }
        }
        feed.replaceAll(feed.items)
    }

    /** Saves the height of the widget stored in row [rowId]. */
    fun setWidgetHeight(rowId: Int, heightDp: Int) {
        launcher.launch(Dispatchers.IO) { dao.setHeight(rowId, heightDp) }
    }

    companion object {
        const val HOST_ID = 1024
        const val REQUEST_BIND = 5410
        const val REQUEST_CONFIGURE = 5411
    }
}
