package app.core

import dralalio.launcher.core.LauncherContext
import dralalio.launcher.savesystem.AppEntityFactory
import dralalio.launcher.util.SystemStateSaver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Brings the stored labels, icons or flags of every app up to date, for example after the locale,
 * the icon pack or the launcher's version changed.
 */
class LabelUpdate(launcher: LauncherContext, kind: Type) {
    enum class Type { ALL_LABELS, APP_ICONS, APP_FLAGS }

    typealias Kind = Type

    init {
        launcher.launch(Dispatchers.IO) {
            val factory = AppEntityFactory(launcher)
            val dao = launcher.database.appDao()
            val rows = launcher.launcherModel.savedApps
            val changed = HashMap<Int, AppRecord>()
            for (info in launcher.saveSystem.getActivityList(null)) {
                val serial = launcher.launcherModel.userSerial(info.user)
                val row = rows.firstOrNull {
                    it.packageName == info.componentName.packageName && it.className == info.componentName.className && it.userSerial == serial
                } ?: continue
                when (kind) {
                    // A label that changed is noted
                    Type.ALL_LABELS -> row.title.let { old -> factory.refreshLabel(info, row); if (old != row.title) changed[row.position] = row }
                    // An icon set for one app by hand (bit 6) stays; an icon that changed is noted
                    Type.APP_ICONS -> if (row.flags and (1 shl 6) == 0) row.data.let { old ->
                        if (factory.loadIcon(info, row, null) && !(old contentEquals row.data)) changed[row.position] = row
                    }
                    Type.APP_FLAGS -> factory.refreshEntity(info, row)
                }
                dao.update(row)
            }
            if (kind == Type.ALL_LABELS) SystemStateSaver(launcher).saveState()
            // The apps' items in memory take the new label or drop the icon they show, so home draws the new one
            if (changed.isNotEmpty()) withContext(Dispatchers.Main) {
                ItemChangeBatch(launcher).apply { addAppRows(changed, kind == Type.ALL_LABELS) }.flush()
            }
        }
    }
}
