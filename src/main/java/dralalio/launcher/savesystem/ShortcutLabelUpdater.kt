package dralalio.launcher.savesystem

import app.core.ShortcutEntity
import app.core.ShortcutIconLoader

/** Sets a stored shortcut's custom label; null restores its original label. */
object ShortcutLabelUpdater {
    fun apply(entity: ShortcutEntity, loader: ShortcutIconLoader, label: String?) {
        entity.label = label ?: entity.originalLabel
        entity.normalizedLabel = loader.slugify(entity.label)
    }
}
