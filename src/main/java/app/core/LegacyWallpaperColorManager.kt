package app.core

import android.app.WallpaperColors
import android.app.WallpaperManager
import android.os.Handler
import android.os.Looper
import dralalio.launcher.core.DeviceConfig

/**
 * From Android 8.1 on the system reports wallpaper colour changes itself, so the colours are
 * checked again on each report.
 */
class LegacyWallpaperColorManager(launcher: DeviceConfig) : WallpaperColorManager(launcher),
    WallpaperManager.OnColorsChangedListener {

    init {
        wallpaperManager.addOnColorsChangedListener(this, Handler(Looper.getMainLooper()))
    }

    override fun onColorsChanged(colors: WallpaperColors?, which: Int) {
        if (which and WallpaperManager.FLAG_SYSTEM != 0) checkWallpaperUpdate(false)
    }
}
