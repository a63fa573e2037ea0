/*
 * Derives a tint result from the current system wallpaper: an opaque primary colour turned into
 * WallpaperInfo, plus two hint flags, tagged with the wallpaper id. It returns null early when the
 * id is unchanged and default loading is not requested. On 8.1 and later the platform's
 * WallpaperColors are tried first, then a Muzei artwork bitmap, a live wallpaper thumbnail or the
 * wallpaper drawable.
 */
package app.core

import android.app.WallpaperColors
import android.app.WallpaperManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.core.graphics.ColorUtils
import dralalio.launcher.util.logError
import dralalio.launcher.util.SdkVersions
import com.google.android.apps.muzei.api.MuzeiContract

class WallpaperTint internal constructor(
        private val provider: WallpaperColorManager,
        private val context: Context,
        private val includeDefault: Boolean, private val wallpaperId: Int) {

    fun load(): Result? {
        val wallpaperManager = provider.wallpaperManager
        // Ids exist only from API 24; -1 marks an unknown id and turns off the unchanged-wallpaper
        // check.
        val currentId = if (SdkVersions.isNougatOrLater) wallpaperManager.getWallpaperId(
                WallpaperManager.FLAG_SYSTEM)
        else -1

        // same id means no wallpaper change
        if (!includeDefault && currentId != -1 && wallpaperId == currentId) {
            return null
        }

        var primaryColor: Int? = null
        var hints = 0

        if (SdkVersions.isOreoMr1OrLater) {
            val colors = wallpaperManager.getWallpaperColors(
                    WallpaperManager.FLAG_SYSTEM)

            if (colors != null) {
                primaryColor = colors.primaryColor.toArgb()

                try {
                    // The hints getter is reached by reflection; if the lookup or the call fails,
                    // the error is logged and hints stay 0.
                    val getColorHintsMethod = WallpaperColors::class.java.getDeclaredMethod(
                            "getColorHints")

                    hints = getColorHintsMethod.invoke(colors) as Int
                } catch (ex: Exception) {
                    ex.logError("getColorHints not available")
                }

            }
        }

        // Fallback path, also taken on newer versions when the platform returned no colours.
        if (primaryColor == null) {
            val wallpaper = wallpaperManager.wallpaperInfo

            val drawable: Drawable?

            //special based wallpaper on Muzei live wallpaper
            if (wallpaper != null && wallpaper.packageName == "net.nurik.roman.muzei") {
                var bitmap: Bitmap? = null
                try {
                    bitmap = MuzeiContract.Artwork.getCurrentArtworkBitmap(context)
                } catch (ex: Throwable) {
                    // nop
                }

                if (bitmap == null) {
                    // With Muzei active but no readable artwork, no result is produced at all.
                    return null
                }

                val colors = ExtractedColors.fromBitmap(bitmap)
                primaryColor = colors.color()
                hints = colors.flags()
                drawable = null

            } else if (wallpaper != null) {
                drawable = wallpaper.loadThumbnail(context.packageManager)
            } else {
                drawable = null
            }

            // A null drawable, including after the Muzei branch, falls back to the manager's
            // drawable; a failed read just yields null.
            val realDrawable = drawable ?: try {
                wallpaperManager.drawable
            } catch (ex: Exception) {
                null
            }

            // Recycled bitmaps are skipped, so any colour set earlier stands.
            if (realDrawable != null && (realDrawable !is BitmapDrawable || !realDrawable.bitmap.isRecycled)) {
                val colors = ExtractedColors.fromDrawable(realDrawable)
                primaryColor = colors.color()
                hints = colors.flags()
            }
        }

        // A zero colour counts as no colour.
        if (primaryColor != null && primaryColor == 0) {
            primaryColor = null
        }

        if (primaryColor != null) {
            var finalPrimaryColor = primaryColor

            // Alpha is forced to 255, e.g. 0x80336699 becomes 0xFF336699.
            if (Color.alpha(finalPrimaryColor) != 255) {
                finalPrimaryColor = ColorUtils.setAlphaComponent(finalPrimaryColor, 255)
            }

            val colors = WallpaperInfo.create(context, finalPrimaryColor)

            if (!colors.isValid) {
                return null
            }

            // Bit 2 of the hints marks dark and bit 1 marks light.
            val dark = hints and 2 != 0
            val light = hints and 1 != 0

            // Arguments follow constructor order, so the bit-1 flag fills darkText and the bit-2
            // flag fills darkBackground.
            return Result(currentId, colors, light, dark)
        }

        return null
    }

    class Result internal constructor(val id: Int, val colors: WallpaperInfo, val darkText: Boolean, val darkBackground: Boolean)

    companion object
}
