package common

import android.app.WallpaperManager
import android.content.Context

/**
 * Actions on the system that the launcher runs with a context.
 */
enum class DialogAction {
    CLEAR_WALLPAPER_OFFSETS
}

fun Context.runDialogAction(action: DialogAction) {
    when (action) {
        // The home screen is one page, so the wallpaper does not scroll with it.
        DialogAction.CLEAR_WALLPAPER_OFFSETS -> WallpaperManager.getInstance(this).setWallpaperOffsetSteps(0f, 0f)
    }
}
