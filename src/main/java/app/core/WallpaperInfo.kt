/*
 * Holds the three colours taken from the wallpaper and moves them to and from SharedPreferences.
 * create picks a readable text colour from the background's luminance and takes the accent from a
 * colour resource. save writes all three under fixed keys, and getFromPreferences reads them back
 * only when the background key exists. getDefault runs create on the preview background colour.
 */
package app.core

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import dralalio.launcher.R

/**
 * The colours taken from the wallpaper: its primary colour as background, a readable text colour
 * on it and an accent. Compared by value; stored in the preferences.
 */
data class WallpaperInfo(private val background: Int, private val foreground: Int, private val accent: Int) {

    /**
     * Valid only when the background is fully opaque, so a stored 0 (transparent black) or any
     * translucent colour gives false.
     */
    val isValid: Boolean get() = Color.alpha(background) == 255

    fun background() = background
    fun foreground() = foreground
    fun accent() = accent

    /**
     * Only puts the values; committing or applying the editor is up to the caller.
     */
    fun save(editor: SharedPreferences.Editor) {
        editor.putInt("dralalio.launcher.key.WALLPAPER_COLOR", background)
        editor.putInt("dralalio.launcher.key.WALLPAPER_TEXT_COLOR", foreground)
        editor.putInt("dralalio.launcher.key.WALLPAPER_ACCENT_COLOR", accent)
    }

    companion object {
        fun create(context: Context, color: Int): WallpaperInfo {
            // Luminance strictly above 0.5 counts as light and gets black text: white (1.0) gives
            // black, black (0.0) gives white, and exactly 0.5 also gives white.
            val light = ColorUtils.calculateLuminance(color) > 0.5
            val foreground = if (light) Color.BLACK else Color.WHITE
            val accent = ContextCompat.getColor(context, R.color.niagara_light_blue)
            return WallpaperInfo(color, foreground, accent)
        }

        fun getFromPreferences(prefs: SharedPreferences): WallpaperInfo? {
            // Without the background key nothing was saved, so null; the text and accent keys read
            // as 0 when missing.
            if (!prefs.contains("dralalio.launcher.key.WALLPAPER_COLOR")) return null
            return WallpaperInfo(prefs.getInt("dralalio.launcher.key.WALLPAPER_COLOR", 0),
                prefs.getInt("dralalio.launcher.key.WALLPAPER_TEXT_COLOR", 0),
                prefs.getInt("dralalio.launcher.key.WALLPAPER_ACCENT_COLOR", 0))
        }

        fun getDefault(context: Context) = create(context, ContextCompat.getColor(context, R.color.preview_background))
    }
}
