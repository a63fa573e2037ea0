package dralalio.launcher.scrollbar

import android.graphics.drawable.Drawable
import app.core.ScrollbarItem
import app.core.Tile
import dralalio.launcher.core.LauncherContext

/** The kinds of section that have an icon of their own on the scrollbar. */
enum class ScrollbarItems {
    FAVORITES,
    SELECTED,
    SUGGESTIONS
}

typealias SectionType = ScrollbarItems

/** A section marked by an icon, such as the favourites at the top of all apps. */
class ScrollbarSection(val icon: Drawable, summary: String, val type: ScrollbarItems) : ScrollbarHolder(type.name, summary)

typealias SectionHeader = ScrollbarSection

/**
 * Builds a screen's rows and its scrollbar sections: a row whose section differs from the one
 * before gets that section's header row ([ScrollbarItem]) in front of it, and each section is
 * listed once, in order, for the scrollbar. [launcher]'s section index maps each section to the
 * position of its first row.
 */
class SectionedRows(private val launcher: LauncherContext, capacity: Int) {

    val hsiList = ArrayList<Tile>(capacity)
    val scrollbarSections = ArrayList<ScrollbarHolder>()
    private var section: ScrollbarHolder? = null

    val primaryItems get() = hsiList
    val secondaryItems get() = scrollbarSections

    /** Starts a section whose rows follow, without a header row. */
    fun addSection(holder: ScrollbarHolder) {
        section = holder
        scrollbarSections += holder
        launcher.sectionIndex[holder] = hsiList.size
    }

    fun addItem(tile: Tile) {
        val holder = tile.scrollbar
        if (holder != null && holder != section) {
            addSection(holder)
            hsiList += ScrollbarItem(launcher, holder)
        }
        hsiList += tile
    }

    fun add(tile: Tile) = addItem(tile)
}

typealias SelectionScrollbar = SectionedRows
