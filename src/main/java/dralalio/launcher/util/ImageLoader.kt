package dralalio.launcher.util

import android.content.res.Resources
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.graphics.drawable.DrawableCompat

/** View sizing and tinting helpers shared by the home screen's views. */
object ImageLoader {
	var resources: Resources? = null
		private set

	/** Whether the current resources lay out right to left. */
	val isRtl: Boolean get() = resources?.configuration?.layoutDirection == View.LAYOUT_DIRECTION_RTL

	fun setResources(res: Resources) {
		resources = res
	}

	/** Gives the toolbar's background the colour, or a plain background of it when it has none. */
	fun tintToolbar(color: Int, toolbar: Toolbar) {
		val background = toolbar.background
		if (background != null) DrawableCompat.setTint(background.mutate(), color) else toolbar.setBackgroundColor(color)
	}

	fun fitHeight(view: View, height: Int) {
		view.layoutParams = view.layoutParams.apply { this.height = height }
	}

	fun setSize(view: View, size: Int) {
		view.layoutParams = view.layoutParams.apply {
			width = size
			height = size
		}
	}
}
