/*
 * Moves a handle beside a RecyclerView so it follows the list's scroll fraction, and scrolls the
 * list when the handle is dragged. New items, visibility changes, metric changes and scroll events
 * all call refresh, which recomputes the handle's place. During a drag, touch events own the
 * handle's position until up or cancel, and the list controller is told to disallow touch
 * interception. release removes the listeners that init attached.
 */
package dralalio.launcher.scrollbar

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.ListController
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.util.LayoutMetrics

typealias ScrollbarController = ScrollbarManager

/**
 * Keeps [handle] beside the list at the list's scroll position and scrolls the list when the
 * handle is dragged. The sections come from the current screen.
 */
@SuppressLint("ClickableViewAccessibility")
class ScrollbarManager(
	private val launcher: LauncherContext,
	private val scrollbarView: ScrollbarView,
	private val handle: ScrollbarHandle,
	private val recyclerView: RecyclerView,
	private val listController: ListController
) : RecyclerView.OnScrollListener(), View.OnTouchListener, LayoutMetrics.Listener {

	var items: List<ScrollbarHolder> = emptyList()
		private set
	private var visible = false
	private var dragging = false

	init {
		recyclerView.addOnScrollListener(this)
		handle.setOnTouchListener(this)
		refresh()
	}

	fun setItems(items: List<ScrollbarHolder>) {
		this.items = items
		refresh()
	}

	fun setVisible(visible: Boolean) {
		this.visible = visible
		refresh()
	}

	fun setColors(background: Int, foreground: Int) {
		handle.setBackgroundColor(foreground)
	}

	override fun onMetricsChanged(layoutMetrics: LayoutMetrics) {
		refresh()
	}

	override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
		refresh()
	}

	/** Places the handle at the list's scroll fraction, between the view's insets. */
	fun refresh() {
		handle.visibility = if (visible && scrollbarView.scrollbarEnabled) View.VISIBLE else View.INVISIBLE
		// During a drag, onTouch places the handle itself, so the scrolling it causes must not
		// move the handle back; visibility is still updated first.
		if (dragging) return
		val range = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent()
		// For a range of 1000 and an offset of 250, the fraction is 0.25; a list that cannot
		// scroll (range 0) puts the handle at the top.
		val fraction = if (range > 0) recyclerView.computeVerticalScrollOffset().toFloat() / range else 0f
		handle.translationY = scrollbarView.insetTop + fraction * track()
	}

	/**
	 * The handle's travel is the space between the insets less its own height, clamped at 0.
	 */
	private fun track(): Float = maxOf(0, scrollbarView.height - scrollbarView.insetTop - scrollbarView.insetBottom - handle.height).toFloat()

	override fun onTouch(view: View, event: MotionEvent): Boolean {
		// Returning false when disabled leaves the touch unconsumed.
		if (!launcher.scrollManager.enabled) return false
		when (event.actionMasked) {
			MotionEvent.ACTION_DOWN -> {
				dragging = true
				listController.setInterceptTouchDisallowed(true)
			}
			MotionEvent.ACTION_MOVE -> {
				val y = event.rawY - scrollbarView.top - scrollbarView.insetTop - handle.height / 2f
				// maxOf(1f) avoids dividing by zero when the track is 0.
				val fraction = (y / maxOf(1f, track())).coerceIn(0f, 1f)
				handle.translationY = scrollbarView.insetTop + fraction * track()
				val count = recyclerView.adapter?.itemCount ?: 0
				if (count > 0) {
					// With 11 items and a fraction of 0.5, the list scrolls to position 5; a
					// fraction of 1 reaches the last item.
					val position = ((count - 1) * fraction).toInt()
					(recyclerView.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(position, 0)
				}
			}
			MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
				dragging = false
				listController.setInterceptTouchDisallowed(false)
				refresh()
			}
		}
		return true
	}

	fun release() {
		recyclerView.removeOnScrollListener(this)
		handle.setOnTouchListener(null)
	}
}
