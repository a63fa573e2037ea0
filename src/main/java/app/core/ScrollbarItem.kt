/*
 * Wraps a ScrollbarHolder as a scrollbar list item titled from the holder, and binds only into
 * section-header view holders.
 */
package app.core

import android.view.View
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.scrollbar.ScrollbarHolder

/**
 * Holds source item associated with scrollbar
 */
class ScrollbarItem(launcherContext: LauncherContext,
                    private val scrollbarHolder: ScrollbarHolder
                    ) : BaseScrollbarItem(
  launcherContext,
  8,
  scrollbarHolder.title
) {

    fun getHolder() : ScrollbarHolder {
        return scrollbarHolder
    }

    /**
     * Sameness is full equality, so two items match only when the base class and their holders
     * both agree.
     */
    override fun isSameAs(other: BaseScrollbarItem): Boolean {
        return equals(other)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ScrollbarItem) return false
        if (!super.equals(other)) return false

        return getHolder() == other.getHolder()
    }

    /**
     * Hashing the holder alone stays consistent with equals, since equal items always have equal
     * holders.
     */
    override fun hashCode(): Int {
        return getHolder().hashCode()
    }

    override fun bind(viewHolder: TileAdapter.TileViewHolder) {
        // Any other view holder type throws IllegalArgumentException here.
        require(viewHolder is TileAdapter.SectionHeaderViewHolder)

        viewHolder.headerTextView.setText(getHolder().summary)
        viewHolder.headerTextView.setVisibility(View.VISIBLE)
    }
}
