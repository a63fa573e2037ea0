/*
 * Hands out the activity window's decor view whenever it is invoked.
 */
package dralalio.launcher.util

import android.app.Activity
import android.view.View

class DecorViewProvider(private val activity: Activity) : () -> View {
    override fun invoke(): View {
        return activity.window.decorView
    }
}
