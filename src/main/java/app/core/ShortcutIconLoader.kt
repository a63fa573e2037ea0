package app.core

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import dralalio.launcher.core.DeviceConfig
import java.io.ByteArrayOutputStream

/**
 * Prepares a shortcut's stored label key and icon bytes.
 */
class ShortcutIconLoader(launcher: DeviceConfig) {

    private val slugifier = Slugifier(launcher)

    fun slugify(text: CharSequence?): String = slugifier.slugify(text)

    /** The drawable drawn at its intrinsic size (at least one pixel), as PNG bytes. */
    fun toBytes(icon: Drawable?): ByteArray? {
        icon ?: return null
        val bitmap = Bitmap.createBitmap(icon.intrinsicWidth.coerceAtLeast(1), icon.intrinsicHeight.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        icon.setBounds(0, 0, bitmap.width, bitmap.height)
        icon.draw(Canvas(bitmap))
        return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
    }
}
