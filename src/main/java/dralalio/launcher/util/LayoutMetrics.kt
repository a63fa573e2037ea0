package dralalio.launcher.util

import android.util.TypedValue
import android.view.WindowInsets
import dralalio.launcher.core.LauncherContext

/**
 * Sizes of the home screen's frame: system bar insets, the toolbar and the root view, and the
 * listeners told when they change.
 */
class LayoutMetrics(private val launcher: LauncherContext) {

	interface Listener {
		fun onMetricsChanged(layoutMetrics: LayoutMetrics) {}
	}

	private val listeners = ArrayList<Listener>()
	private var statusBar = systemDimen("status_bar_height")
	private var navigationBar = 0
	private var cutoutTop = 0
	private var rootHeight = 0
	var widgetId = -1
		private set

	fun statusBarHeight(): Int = statusBar

	fun navigationBarHeight(): Int = navigationBar

	fun density(): Float = launcher.context.resources.displayMetrics.density

	fun minTopPadding(): Int = statusBar

	fun minBottomPadding(): Int = navigationBar

	fun rootHeight(): Int = rootHeight

	fun setRootHeight(height: Int) {
		if (rootHeight == height) return
		rootHeight = height
		notifyListeners()
	}

	fun toolbarHeight(): Int {
		val value = TypedValue()
		launcher.context.theme.resolveAttribute(android.R.attr.actionBarSize, value, true)
		return TypedValue.complexToDimensionPixelSize(value.data, launcher.context.resources.displayMetrics)
	}

	/** Part of the toolbar's height taken by a display cutout below the status bar. */
	fun toolbarInset(): Int = cutoutTop

	/** Returns whether the insets changed any size. */
	fun applyInsets(insets: WindowInsets): Boolean {
		val top = insets.systemWindowInsetTop
		val bottom = insets.systemWindowInsetBottom
		val cutout = insets.displayCutout?.let { maxOf(0, it.safeInsetTop - top) } ?: 0
		if (top == statusBar && bottom == navigationBar && cutout == cutoutTop) return false
		statusBar = top
		navigationBar = bottom
		cutoutTop = cutout
		notifyListeners()
		return true
	}

	fun addListener(listener: Listener, notifyNow: Boolean) {
		listeners.add(listener)
		if (notifyNow) listener.onMetricsChanged(this)
	}

	fun removeListener(listener: Listener) {
		listeners.remove(listener)
	}

	fun setWidgetId(id: Int) {
		widgetId = id
	}

	/** Tells every listener to measure again. */
	fun resetSize() {
		notifyListeners()
	}

	/** Tallest a dialog may be: the root view's height between the system bars. */
	fun maxHeight(): Int = (if (rootHeight > 0) rootHeight else launcher.context.resources.displayMetrics.heightPixels) - statusBar - navigationBar

	/** Top of a view of height [h] centred on [y], kept between the system bars. */
	fun offset(y: Int, h: Int): Int = maxOf(statusBar, minOf(y - h / 2, statusBar + maxHeight() - h))

	private fun notifyListeners() {
		for (listener in ArrayList(listeners)) listener.onMetricsChanged(this)
	}

	private fun systemDimen(name: String): Int {
		val res = launcher.context.resources
		val id = res.getIdentifier(name, "dimen", "android")
		return if (id != 0) res.getDimensionPixelSize(id) else 0
	}
}
