/*
 * Derives an average colour and a light-or-dark hint from an image. The image is scaled to 32 by
 * 32, each channel is averaged over all 1024 pixels, and a mean luminance above 0.5 gives flag 1,
 * otherwise 2. A drawable is first drawn into a 32 by 32 bitmap and then takes the same path.
 */
package app.core

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import androidx.core.graphics.ColorUtils

/**
 * Colours read from a wallpaper image where the system gives none: the average colour and the
 * hints of android.app.WallpaperColors (1 = dark text reads well on it, 2 = dark theme fits it).
 */
class ExtractedColors private constructor(private val color: Int, private val flags: Int) {

    fun color() = color
    fun flags() = flags

    companion object {
        private const val SIZE = 32

        fun fromBitmap(bitmap: Bitmap): ExtractedColors {
            val small = Bitmap.createScaledBitmap(bitmap, SIZE, SIZE, true)
            var r = 0L
            var g = 0L
            var b = 0L
            var luminance = 0.0
            for (x in 0 until SIZE) for (y in 0 until SIZE) {
                val pixel = small.getPixel(x, y)
                r += Color.red(pixel)
                g += Color.green(pixel)
                b += Color.blue(pixel)
                // Alpha is forced to opaque here, so luminance ignores transparency, while the
                // channel sums take each pixel's colour values as they are.
                luminance += ColorUtils.calculateLuminance(pixel or -0x1000000)
            }
            val n = SIZE * SIZE
            luminance /= n
            // Each Long sum is at most 1024 × 255 = 261120, so the division yields a valid 0 to
            // 255 channel value.
            val color = Color.rgb((r / n).toInt(), (g / n).toInt(), (b / n).toInt())
            return ExtractedColors(color, if (luminance > 0.5) 1 else 2)
        }

        fun fromDrawable(drawable: Drawable): ExtractedColors {
            val bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            drawable.setBounds(0, 0, SIZE, SIZE)
            drawable.draw(canvas)
            return fromBitmap(bitmap)
        }
    }
}
