package dralalio.launcher.savesystem

import android.graphics.Bitmap
import app.core.ShortcutEntity
import java.io.ByteArrayOutputStream

/** Writes a shortcut's icon into its Shortcut table row. */
object ShortcutIconStore {

    /** Stores [bitmap] as PNG bytes; null puts the shortcut's original icon back. */
    fun setIcon(entity: ShortcutEntity, bitmap: Bitmap?) {
        entity.icon = bitmap?.let {
            ByteArrayOutputStream().use { out ->
                it.compress(Bitmap.CompressFormat.PNG, 100, out)
                out.toByteArray()
            }
        } ?: entity.originalIcon
    }
}
