package dralalio.launcher.scrollbar

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView

/** Frame around the home list (R.id.recycler_view) that the scrollbar belongs to. */
class ScrollbarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

	var insetTop = 0
		private set
	var insetBottom = 0
		private set
	var scrollbar: ScrollbarManager? = null
		private set
	var scrollbarEnabled = true
		private set

	val edgeEffectFactory = RecyclerView.EdgeEffectFactory()

	fun setInsets(top: Int, bottom: Int) {
		insetTop = top
		insetBottom = bottom
		scrollbar?.refresh()
	}

	fun setScrollbar(manager: ScrollbarManager) {
		scrollbar = manager
	}

	fun setScrollbarEnabled(enabled: Boolean) {
		scrollbarEnabled = enabled
		scrollbar?.refresh()
	}

	/** Moves the list down by [offset] pixels, e.g. while the status bar is pulled. */
	fun updateOffset(offset: Float) {
		for (i in 0 until childCount) getChildAt(i).translationY = offset
	}
}
