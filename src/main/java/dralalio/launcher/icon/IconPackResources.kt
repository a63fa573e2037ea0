package dralalio.launcher.icon

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.Drawable

/**
 * An icon pack's resources; built from a parsed pack, it also draws the pack's back, mask and
 * front images around an icon the pack has no entry for.
 */
class IconPackResources(context: Context, resources: Resources, packageName: String) : BaseIconProvider(context, resources, packageName) {
    private var pack: IconPack? = null

    constructor(pack: IconPack, manager: IconManager) : this(pack.context, pack.resources, pack.packageName) {
        this.pack = pack
    }

    fun drawIcon(icon: Drawable, size: Int): Bitmap {
        val pack = pack
        val result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        pack?.backName?.let { loadDrawable(it) }?.let { it.setBounds(0, 0, size, size); it.draw(canvas) }
        // The icon, shrunk by the pack's scale, is cut by the mask on a layer of its own.
        val layer = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val layerCanvas = Canvas(layer)
        val inset = ((1f - (pack?.scale ?: 1f)) * size / 2).toInt()
        icon.setBounds(inset, inset, size - inset, size - inset)
        icon.draw(layerCanvas)
        pack?.maskName?.let { loadDrawable(it) }?.let { mask ->
            val maskBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
            mask.setBounds(0, 0, size, size)
            mask.draw(Canvas(maskBitmap))
            layerCanvas.drawBitmap(maskBitmap, 0f, 0f, Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT) })
        }
        canvas.drawBitmap(layer, 0f, 0f, null)
        pack?.frontName?.let { loadDrawable(it) }?.let { it.setBounds(0, 0, size, size); it.draw(canvas) }
        return result
    }
}
