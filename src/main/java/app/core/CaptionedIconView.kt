/*
 * Sets a caption and an icon together on a BaseIconView, either on first bind or as an update that
 * reports whether anything visible changed.
 */
package app.core

import android.graphics.drawable.Drawable
import android.view.View
import dralalio.launcher.core.Launcher

open class CaptionedIconView(
    launcher: Launcher,
    p: IconOwner,
    v: View,
    job: Boolean = true
) : BaseIconView(launcher, p, v, job = job) {
    fun bind(caption: CharSequence, icon: Drawable) {
        captionView.text = caption
        super.setIcon(icon)
    }

    fun update(caption: CharSequence, icon: Drawable): Boolean {
        captionView.text = caption
        // The caption is always written, but true is returned only when the icon update succeeded
        // and the caption is non-empty.
        if (super.updateIcon(icon) && caption.isNotEmpty()) {
            return true
        }
        return false
    }
}
