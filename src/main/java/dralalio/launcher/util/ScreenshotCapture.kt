package dralalio.launcher.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import dralalio.launcher.core.LauncherContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File

/**
 * Draws [view] into a bitmap now and writes it, off the main thread, as a PNG to the app's
 * "screenshots" files directory ("screenshot" command).
 */
class ScreenshotCapture(launcher: LauncherContext, scope: CoroutineScope, view: View) {
    val file = File(launcher.context.getExternalFilesDir("screenshots"), "screenshot_${System.currentTimeMillis()}.png")

    init {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        scope.launch(Dispatchers.IO) {
            file.parentFile?.mkdirs()
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
