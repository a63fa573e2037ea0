/*
 * Models a fixed-height, non-interactive list element that pads a tile list by resizing its view
 * to the given height during layout. It reports no items and ignores selection changes. Two
 * spacers are equal only when the base Element check passes and their heights match.
 */
package app.core

import dralalio.launcher.core.LauncherContext
import dralalio.launcher.scrollbar.ScrollbarHolder
import dralalio.launcher.util.IdGenerator
import dralalio.launcher.util.ViewUtils
import java.util.Objects

open class Spacer(launcherContext: LauncherContext,
                    index: Int,
                    id: Long,
                    private val height: Int) : Element(launcherContext, index, id), ItemsProvider {

    /**
     * Uses index 1 and takes a fresh id from IdGenerator.
     */
    constructor(launcherContext: LauncherContext,
                height: Int) :
            this(launcherContext, 1, IdGenerator.nextId(), height)

    /**
     * Empty on purpose, so selection state never changes.
     */
    override fun setSelectable(selectable: Boolean) {}

    /**
     * Each access creates a new holder.
     */
    override val scrollbar: ScrollbarHolder
        get() = ScrollbarHolder.create()

    override val itemCount = 0

    override val items = Alignment.PADDING_TOP

    override fun sameAs(other: Element): Boolean = equals(other)

    override fun isEnabled(): Boolean = super.isEnabled()

    /**
     * Resizes only when the view's height differs, so an already fitted view is left untouched.
     */
    override fun onLayout(holder: TileAdapter.TileViewHolder) {
        if (holder.itemView.height != height) {
            ViewUtils.fitHeight(holder.itemView, height)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Spacer) return false
        if (!super.equals(other)) return false

        if (height != other.height) return false

        return true
    }

    /**
     * Hashes only height, which stays consistent with equals because equal spacers must share a
     * height.
     */
    override fun hashCode(): Int {
        return Objects.hash(height)
    }

    override fun toString(): String = "HQbuyBSzdNwcUg"
}
