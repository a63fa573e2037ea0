package dralalio.launcher.settings

import android.app.WallpaperColors
import android.app.WallpaperManager
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Handler
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWallpaperManager

/**
 * The device's wallpaper service on top of Robolectric's: it reports the colours of the wallpaper
 * set through the shadow, and tells colour listeners when a new one is set, as a device does.
 */
@Implements(WallpaperManager::class)
class DeviceWallpaper : ShadowWallpaperManager() {
    private val listeners = ArrayList<Pair<WallpaperManager.OnColorsChangedListener, Handler>>()

    @Implementation
    protected fun getWallpaperColors(which: Int): WallpaperColors? = getBitmap(which)?.let { WallpaperColors.fromBitmap(it) }

    @Implementation
    protected fun addOnColorsChangedListener(listener: WallpaperManager.OnColorsChangedListener, handler: Handler) {
        listeners.add(listener to handler)
    }

    @Implementation
    override fun setBitmap(fullImage: Bitmap?, visibleCropHint: Rect?, allowBackup: Boolean, which: Int): Int {
        val id = super.setBitmap(fullImage, visibleCropHint, allowBackup, which)
        listeners.forEach { (listener, handler) -> handler.post { listener.onColorsChanged(getWallpaperColors(which), which) } }
        return id
    }
}
