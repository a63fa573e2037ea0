package app.core

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import dralalio.launcher.R
import java.io.File

/**
 * The launcher's text font: the default one, or a font file the user imported (kept as one file
 * in the app's files directory).
 */
class FontManager(private val context: Context) {
    private val fontFile = File(context.filesDir, "custom_font")
    private var typeface: Typeface? = null

    val isCustomFont: Boolean get() = fontFile.exists()

    /** Picks a font file to import. */
    val pickerIntent: Intent
        get() = Intent(Intent.ACTION_OPEN_DOCUMENT)
            .addCategory(Intent.CATEGORY_OPENABLE)
            .setType("*/*")
            .putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("font/ttf", "font/otf", "application/x-font-ttf", "application/x-font-otf", "application/octet-stream"))

    val currentTypeface: Typeface
        get() {
            if (!isCustomFont) return Typeface.DEFAULT
            return typeface ?: Typeface.createFromFile(fontFile).also { typeface = it }
        }
    val textTypeface get() = currentTypeface
    fun typeface() = currentTypeface

    fun getFontName(): String = context.getString(if (isCustomFont) R.string.font_name_fallback else R.string.font_name_default)

    fun reset() {
        fontFile.delete()
        typeface = null
    }

    /** Copies the picked file and keeps it if it reads as a font. */
    fun importFont(uri: Uri): Boolean {
        val tmp = File(context.filesDir, "custom_font.tmp")
        try {
            context.contentResolver.openInputStream(uri)?.use { input ->
                tmp.outputStream().use { input.copyTo(it) }
            } ?: return false
            val loaded = Typeface.createFromFile(tmp)
            if (!tmp.renameTo(fontFile)) return false
            typeface = loaded
            return true
        } catch (e: Exception) {
            return false
        } finally {
            tmp.delete()
        }
    }
}
