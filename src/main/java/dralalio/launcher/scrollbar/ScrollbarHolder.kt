package dralalio.launcher.scrollbar

/**
 * The scrollbar section an item sorts under: [title] is its mark on the scrollbar, [summary] the
 * text of its section header. Sections order by title.
 */
open class ScrollbarHolder(val title: String, val summary: CharSequence = title) : Comparable<ScrollbarHolder> {

    override fun compareTo(other: ScrollbarHolder) = title.compareTo(other.title)

    override fun equals(other: Any?) = other is ScrollbarHolder && other.title == title

    override fun hashCode() = title.hashCode()

    override fun toString() = title

    companion object {
        /** A section without a mark. */
        fun create() = ScrollbarHolder("")

        /** The section of items without a letter of their own. */
        fun defaultStyle() = ScrollbarHolder("#")
    }
}

/** The section named by a text, such as a label's slug. */
typealias TextScrollbarHolder = ScrollbarHolder

/** The section named by a title. */
typealias TitleScrollbarHolder = ScrollbarHolder
