/*
 * Sets up a launcher RecyclerView and then drives it: adapter, drag helper, scrollbar, animations,
 * padding and layout mode. The constructor hands itself and the view to the adapter factory before
 * the adapter is attached, then starts in list mode. Padding comes from stored values plus the
 * current mode, so any change of mode or padding runs updatePadding again. release undoes the
 * adapter, scrollbar and drag-helper wiring.
 */
package app.core

import android.annotation.SuppressLint
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.scrollbar.HomeScreenLayoutManager
import dralalio.launcher.scrollbar.ScrollbarHandle
import dralalio.launcher.scrollbar.ScrollbarManager
import dralalio.launcher.scrollbar.ScrollbarView
import dralalio.launcher.util.FadeSlideItemAnimator
import dralalio.launcher.util.reportError

@SuppressLint("ClickableViewAccessibility")
class ListController(
    private val host: LauncherContext,
    private val recyclerView: RecyclerView,
    private val scrollbarView: ScrollbarView,
    scrollHandle: ScrollbarHandle,
    private val headerView: View
) {

    /**
     * Top and bottom values from setPaddings; they are kept so that switching back from grid mode
     * can apply them again.
     */
    private var topPadding = 0
    private var bottomPadding = 0

    private val scrollbar: ScrollbarManager
    private val itemAnimator: FadeSlideItemAnimator
    /**
     * The same instance serves as the view's touch listener and is given to
     * HomeScreenLayoutManager.
     */
    private val touchListener: StatusBarPeekListener
    private val itemTouchHelper: ItemTouchHelper

    private var gridMode = false

    init {
        itemAnimator = FadeSlideItemAnimator(host.context.resources.getDimension(R.dimen.mediumMargin))
        touchListener = StatusBarPeekListener(host, scrollbarView)
        // The handle gets its scroll manager before ScrollbarManager is built around it.
        scrollHandle.scrollManager = host.scrollManager
        scrollbar = ScrollbarManager(host, scrollbarView, scrollHandle, recyclerView, this)
        host.adapterFactory.recyclerView = recyclerView
        host.adapterFactory.listController = this
        recyclerView.apply {
            adapter = host.adapterFactory.adapter
            itemTouchHelper = ItemTouchHelper(host.adapterFactory.touchCallback).apply {
                attachToRecyclerView(recyclerView)
            }
            // Pool sizes per view type
            recycledViewPool.apply {
                // Two view types keep up to 40 spare holders each; the other listed types keep
                // one.
                setMaxRecycledViews(0, 40)
                setMaxRecycledViews(10, 40)
                setMaxRecycledViews(2, 1)
                setMaxRecycledViews(18, 1)
                setMaxRecycledViews(6, 1)
                setMaxRecycledViews(12, 1)
                setMaxRecycledViews(14, 1)
            }
            setHasFixedSize(true)
            setOnTouchListener(touchListener)
            setItemAnimationEnabled(true)
            setEdgeEffectFactory(scrollbarView.edgeEffectFactory)
        }
        scrollbarView.setScrollbar(scrollbar)
        // Sets the first layout manager and padding; until this runs the list has neither.
        setGridMode(false)
    }

    private fun updatePadding() {
        val res = host.context.resources
        // In grid mode the sides get a margin and the top begins below the header plus
        // mediumMargin; in list mode the sides are 0 and the stored top is used.
        val horizontalPadding =
            if (gridMode) res.getDimensionPixelOffset(R.dimen.toolbar_box_margin_horizontal) else 0
        val verticalPadding =
            if (gridMode) headerView.bottom + res.getDimensionPixelOffset(R.dimen.mediumMargin) else topPadding
        recyclerView.setPadding(
            horizontalPadding,
            verticalPadding,
            horizontalPadding,
            bottomPadding
        )
    }

    fun endItemAnimations() {
        itemAnimator.endAnimations()
    }

    fun setPaddings(top: Int, bottom: Int) {
        topPadding = top
        bottomPadding = bottom
        updatePadding()
    }

    /**
     * Starts a manual drag of the given holder; any failure is reported and not rethrown.
     */
    fun setItemTouchCallback(viewHolder: RecyclerView.ViewHolder) {
        try {
            itemTouchHelper.startDrag(viewHolder)
        } catch (e: Exception) {
            e.reportError(host.context)
        }
    }

    fun setInterceptTouchDisallowed(disallow: Boolean) {
        recyclerView.requestDisallowInterceptTouchEvent(disallow)
    }

    fun getScrollbar(): ScrollbarManager {
        return scrollbar
    }

    /** While locked the list neither scrolls nor lays out. */
    fun setScrollLocked(locked: Boolean) {
        recyclerView.suppressLayout(locked)
    }

    fun setItemAnimationEnabled(enabled: Boolean) {
        // A null animator turns change animations off; enabling reuses the one animator built in
        // the constructor.
        recyclerView.itemAnimator = if (enabled) itemAnimator else null
    }

    /**
     * Detaching the adapter and the drag helper leaves the RecyclerView free of this controller's
     * callbacks.
     */
    fun release() {
        scrollbar.release()
        recyclerView.apply {
            adapter = null
            itemTouchHelper.attachToRecyclerView(null)
        }
    }

    fun setGridMode(enabled: Boolean) {
        gridMode = enabled
        recyclerView.apply {
            layoutManager = if (enabled) {
                // Columns = view width / column width, truncated. For example, 1080 px over 200 px
                // gives 5.4, so 5; a width of 0 before layout gives 0, which is raised to 1.
                GridLayoutManager(
                    host.context,
                    (width / host.context.resources.getDimension(R.dimen.icon_pack_grid_column_width)).toInt().coerceAtLeast(1)
                )
            } else HomeScreenLayoutManager(host, scrollbarView, touchListener)
            // The custom scrollbar is shown only in list mode.
            scrollbarView.setScrollbarEnabled(!enabled)
            updatePadding()
        }
    }

    fun scrollToTop() {
        recyclerView.scrollToPosition(0)
    }

    companion object
}
