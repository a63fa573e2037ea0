package dralalio.launcher.icon

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable

/**
 * Scale that makes an icon's visible part as large as other icons: the opaque bounds, drawn at the
 * given size, are fitted into [FILL] of it.
 */
class IconNormalizer private constructor(private val size: Int) {

    fun getScale(drawable: Drawable): Float {
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        drawable.setBounds(0, 0, size, size)
        drawable.draw(Canvas(bitmap))
        var left = size; var top = size; var right = -1; var bottom = -1
        for (y in 0 until size) for (x in 0 until size) {
            if (bitmap.getPixel(x, y) ushr 24 > ALPHA_THRESHOLD) {
                if (x < left) left = x
                if (x > right) right = x
                if (y < top) top = y
                if (y > bottom) bottom = y
            }
        }
        if (right < 0) return 1f
        val extent = maxOf(right - left + 1, bottom - top + 1)
        return minOf(1f, FILL * size / extent)
    }

    companion object {
        private const val FILL = 0.92f
        private const val ALPHA_THRESHOLD = 40
        private val instances = HashMap<Int, IconNormalizer>()

        @Synchronized
        fun getInstance(size: Int) = instances.getOrPut(size) { IconNormalizer(size) }
    }
}
