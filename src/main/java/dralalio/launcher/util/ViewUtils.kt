package dralalio.launcher.util

import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.widget.ImageViewCompat

/** View sizing and tinting helpers shared by the home screen's views. */
object ViewUtils {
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

	/** Outlines the view's shape background (a plain shape when it has none) in the colour. */
	fun setBackground(view: View, strokeWidth: Int, strokeColor: Int) {
		view.background = (view.background?.mutate() as? GradientDrawable ?: GradientDrawable()).apply { setStroke(strokeWidth, strokeColor) }
	}

	fun setIconTint(view: ImageView, color: Int) {
		ImageViewCompat.setImageTintList(view, ColorStateList.valueOf(color))
	}
}
