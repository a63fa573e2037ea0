/*
 * Renames an app or shortcut item in the launcher database and records the change in a batch of
 * item changes. Creating the task starts it: the init block launches on the launcher's scope, runs
 * execute on the IO dispatcher, and then flushes the returned batch back in the launching
 * coroutine's context. execute chooses a branch by item type, edits the stored entity in place,
 * saves it and adds one change to the batch. resolveLabel reads an item's current label for either
 * type without writing anything.
 */
package app.core

import dralalio.launcher.core.LauncherContext
import dralalio.launcher.savesystem.AppEntityFactory
import dralalio.launcher.savesystem.ShortcutLabelUpdater
import dralalio.launcher.util.SwitchCaseException
import dralalio.launcher.util.resolveActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RenameItemInfoTask(private val launcher: LauncherContext, private val itemInfo: ItemInfo, private val newLabel: String?) {
    companion object {
        fun resolveLabel(launcher: LauncherContext, item: ItemInfo): String {
            when (item) {
                is AppTarget -> {
                    // Throws when the activity can't be resolved or has no label, rather than
                    // returning an empty name.
                    val label = launcher.launcherApps.resolveActivity(item.componentKey)?.label
                    return label?.toString() ?: throw IllegalStateException("App label null")
                }
                is ShortcutTarget -> {
                    val shortcuts = launcher.database.secondaryIdDao()
                    val shortcut = shortcuts.getById(item.record.id) ?: throw IllegalStateException("Shortcut entity null")
                    // Prefers the original label and falls back to the label, which throws if both
                    // are null.
                    return shortcut.originalLabel ?: shortcut.label!!
                }
                else -> throw SwitchCaseException(item.toString())
            }
        }
    }

    fun execute(): ItemChangeBatch {
        val batch = ItemChangeBatch(launcher)
        when (val target = itemInfo) {
            is AppTarget -> {
                val dao = launcher.database.appDao()
                val factory = AppEntityFactory(launcher)
                val oldEntity = dao.getById(itemInfo.record.id)
                // A missing entity or an unresolvable activity leaves the batch empty and logs
                // nothing.
                if (oldEntity != null) {
                    val resolved = launcher.launcherApps.resolveActivity(target.componentKey)
                    if (resolved != null) {
                        factory.setCustomLabel(resolved, oldEntity, newLabel)
                        // Only failures from the save and addChange are caught here; errors while
                        // resolving or setting the label propagate to the caller.
                        try {
                            dao.update(oldEntity)
                            batch.addChange(ItemChangeBatch.AddChange(target, oldEntity), true)
                        } catch (exc: Exception) {
                            ErrorLogger.logExceptionDetails(exc, null)
                        }
                    }
                }
            }
            is ShortcutTarget -> {
                val dao = launcher.database.secondaryIdDao()
                // Unlike the app branch, the lookup and relabeling are also inside the try, so
                // failures anywhere in loading, relabeling or saving are logged rather than
                // thrown.
                try {
                    val old = dao.getById(itemInfo.record.id)
                    if (old != null) {
                        ShortcutLabelUpdater.apply(old, ShortcutIconLoader(launcher), newLabel)
                        dao.update(old)
                        batch.addChange(ItemChangeBatch.UpdateChange(target, old), true)
                    }
                } catch (exc: Exception) {
                    ErrorLogger.logExceptionDetails(exc, null)
                }
            }
            else -> {
                throw SwitchCaseException(itemInfo.toString())
            }
        }
        return batch
    }

    init {
        launcher.launch {
            withContext(Dispatchers.IO) { execute() }
                    .flush()
        }
    }
}
