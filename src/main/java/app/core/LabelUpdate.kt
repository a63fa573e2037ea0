package app.core

import dralalio.launcher.core.LauncherContext
import dralalio.launcher.savesystem.AppEntityFactory
import dralalio.launcher.util.SystemStateSaver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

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
            for (info in launcher.saveSystem.getActivityList(null)) {
                val serial = launcher.launcherModel.userSerial(info.user)
                val row = rows.firstOrNull {
                    it.packageName == info.componentName.packageName && it.className == info.componentName.className && it.userSerial == serial
                } ?: continue
                when (kind) {
                    Type.ALL_LABELS -> factory.refreshLabel(info, row)
                    Type.APP_ICONS -> factory.loadIcon(info, row, null)
                    Type.APP_FLAGS -> factory.refreshEntity(info, row)
                }
                dao.update(row)
            }
            if (kind == Type.ALL_LABELS) SystemStateSaver(launcher).saveState()
        }
    }
}
