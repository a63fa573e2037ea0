package app.core

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import dralalio.launcher.core.LauncherContext
import kotlinx.coroutines.Job

/**
 * Holder of a row with an icon or preview and a caption whose drawable loads in a job: one widget
 * in a package's widget list (view type 16), one icon pack in the icon pack picker.
 */
open class WidgetPreviewViewHolder(
	core: LauncherContext,
	listener: TileListener,
	view: View,
	useCompactLayout: Boolean
) : PreviewViewHolder(core, listener, view, true, useCompactLayout) {
	val iconView: ImageView = iconImageView!!
	val captionView: TextView = titleView!!

	fun setIcon(drawable: Drawable?) = iconView.setImageDrawable(drawable)

	fun setCaption(text: CharSequence, icon: Drawable?) {
		captionView.text = text
		setIcon(icon)
	}

	/** Shows a drawable already at hand and drops the pending load; false when there is none. */
	fun hasDrawable(drawable: Drawable?): Boolean {
		drawable ?: return false
		job?.cancel()
		setIcon(drawable)
		return true
	}

	/** Shows the caption; true when its drawable is at hand too, so nothing is left to load. */
	fun updateCaption(text: CharSequence, icon: Drawable?): Boolean {
		captionView.text = text
		if (hasDrawable(icon)) return true
		setIcon(null)
		return false
	}

	/** The job loading this row's drawable; an earlier one is cancelled. */
	fun setLoadJob(job: Job) {
		this.job?.cancel()
		this.job = job
	}
}
