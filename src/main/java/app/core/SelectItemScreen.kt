/*
 * Lets the user pick feed items from a list showing the current selection first, then up to eight
 * pinned suggestions, then every candidate with its checked state. The selected list starts as a
 * copy of the initial items and changes only through setSelected and drag moves. Subclasses
 * receive it through submitItems on each show and on the first load. refreshData builds all rows
 * on the default dispatcher, then applies the item and section lists.
 */
package app.core

import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.scrollbar.SectionHeader
import dralalio.launcher.scrollbar.SectionType
import dralalio.launcher.scrollbar.SelectionScrollbar
import dralalio.launcher.util.ItemUtils
import java.util.Collections
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

abstract class SelectItemScreen(
    launcher: LauncherContext,
    host: ActionType,
    private val initialItems: List<FeedItem>,
    private val multiSelect: Boolean
) : BaseScreen(
    launcher,
    host,
    arrayOf(4, 9)
) {
    companion object {
        /**
         * Caps the pinned section: with twelve candidates, sortAndLimit keeps the first eight
         * after sorting.
         */
        private const val MAX_SUGGESTIONS = 8
    }

    abstract fun submitItems(displayItems: List<FeedItem>)

    /**
     * Orders by higher position first, then higher rank, then subtitle ascending, then larger user
     * hash code, with no user counting as zero. Example: positions 3 and 5 give 5 - 3 = 2, so the
     * item at position 5 sorts first.
     */
    private object SelectionOrder : Comparator<FeedItem> {
        override fun compare(a: FeedItem, b: FeedItem): Int {
            val positionDelta = b.position - a.position
            if (positionDelta != 0) return positionDelta

            val rankDelta = b.rank - a.rank
            if (rankDelta != 0) return rankDelta

            val subtitleDelta = a.subtitle.compareTo(b.subtitle)
            if (subtitleDelta != 0) return subtitleDelta

            return (b.resources.user?.hashCode() ?: 0) - (a.resources.user?.hashCode() ?: 0)
        }
    }

    /**
     * With three items selected, 3 is passed both as the plural quantity and as the format
     * argument.
     */
    override val title: CharSequence
        get() = launcher.context.resources.getQuantityString(R.plurals.select_apps, selected.size, selected.size)
    override val icon: TintedDrawable? = TintedDrawable(context, R.drawable.ic_done_white_24dp)

    /**
     * A separate copy, so selection changes never alter initialItems, which refreshData still
     * reads for the pinned section.
     */
    val selected: MutableList<FeedItem> = ArrayList(initialItems)
    private val selectedHeader = SectionHeader(context.getDrawable(R.drawable.ic_done_white_24dp)!!, launcher.context.getString(R.string.section_current_selection), SectionType.SELECTED)
    private val suggestionsHeader = SectionHeader(context.getDrawable(R.drawable.ic_outline_light_bulb_24dp)!!, launcher.context.getString(R.string.add_favorites_suggestions_title), SectionType.SUGGESTIONS)
    open val isSelectionMode: Boolean = false
    var suggestionCount: Int = 0
        private set
    /**
     * Lets handleInitialLoad submit the selection on its first call only.
     */
    private var initialized = false

    override suspend fun refreshData() {
        val (scrollbar, count) = withContext(Dispatchers.Default) {
            val suggestions = if (isSelectionMode) launcher.feeds.suggestions().items else launcher.appRepository.state.infoIds.filter { onItemChanged(it) }
            // Already selected items are dropped here, so initial items reappear in the pinned
            // section only after being deselected.
            val pinnedSuggestions = (sortAndLimit(suggestions) + initialItems).filter { onItemChanged(it) && it !in selected }
            val builder = SelectionScrollbar(launcher, suggestions.size + pinnedSuggestions.size + 2)
            builder.add(ScreenHeader(launcher, launcher.state.headerData))
            getExtraHeader()?.let { builder.add(it) }
            // Selected rows come first, in the order of the selected list, which drag moves keep
            // in step with the display.
            selected.forEach { builder.add(SelectionRow(launcher, this@SelectItemScreen, it, true, ItemUtils.sortKeyOf(it), selectedHeader, multiSelect)) }
            pinnedSuggestions.forEach { builder.add(SelectionRow(launcher, this@SelectItemScreen, it, false, ItemUtils.sortKeyOf(it), suggestionsHeader, false)) }
            // Every candidate follows, checked when its item is already selected.
            suggestions.forEach { builder.add(SelectionRow(launcher, this@SelectItemScreen, it, it in selected, draggable = false)) }
            // suggestionCount counts only this full candidate list, not pinned or selected rows.
            Pair(builder, suggestions.size)
        }

        updateItems(scrollbar.primaryItems)
        updateSections(scrollbar.secondaryItems)
        suggestionCount = count
    }

    /**
     * Adds only absent items and notifies only on a real change, so the list never holds
     * duplicates.
     */
    fun setSelected(item: FeedItem, isSelected: Boolean) {
        if (isSelected) {
            if (item !in selected) {
                selected.add(item)
                notifySelectionChanged()
            }
        } else if (selected.remove(item)) {
            notifySelectionChanged()
        }
    }

    override fun onItemMoved(fromPosition: Int, toPosition: Int) : Boolean {
        if (!multiSelect) return false
        // Both rows must be mapped items whose items are selected; otherwise the move is refused
        // and nothing changes.
        val fromMapped = displayItems[fromPosition] as? MappedItem ?: return false
        val toMapped = displayItems[toPosition] as? MappedItem ?: return false
        val fromSelectedIndex = selected.indexOf(fromMapped.item)
        val toSelectedIndex = selected.indexOf(toMapped.item)
        // indexOf gives -1 for an unselected item, but this check returns before either index is
        // used.
        if (!selected.contains(fromMapped.item) || !selected.contains(toMapped.item)) return false

        // Swap items in lists and notify adapter
        Collections.swap(displayItems, fromPosition, toPosition)
        // Swapping at the items' own indices keeps the selection in the displayed order that
        // submitItems later receives.
        Collections.swap(selected, fromSelectedIndex, toSelectedIndex)
        notifier().notifyItemMoved(fromPosition, toPosition)
        return true
    }

    override fun onShow() {
        super.onShow()
        submitItems(selected)
    }

    override fun handleInitialLoad(): Boolean {
        if (!initialized) {
            initialized = true
            submitItems(selected)
            // The first call submits the selection and returns false instead of deferring to the
            // base screen.
            return false
        }
        return super.handleInitialLoad()
    }

    protected open fun sortAndLimit(items: List<FeedItem>): List<FeedItem> {
        // Sorts a copy so the caller's list stays unchanged; the result is at most eight items, a
        // view of that copy.
        val sorted = ArrayList(items).also { it.sortWith(SelectionOrder) }
        return if (sorted.size <= MAX_SUGGESTIONS) sorted else sorted.subList(0, MAX_SUGGESTIONS)
    }

    /** Whether the done action applies: always with several items to pick, else once one is picked. */
    open fun isActionEnabled(): Boolean = multiSelect || selected.isNotEmpty()

    /** Ends a drag of a selected row, so the selection is read in its final order. */
    fun finishSelection() = launcher.adapterFactory.onSwipeCleared()

    /**
     * The default keeps every candidate; refreshData filters repository items and pinned
     * suggestions through it.
     */
    open fun onItemChanged(item: FeedItem) : Boolean {
        return true
    }

    /**
     * The default adds no row after the screen header.
     */
    open fun getExtraHeader() : ExtraHeader? {
        return null
    }
}
