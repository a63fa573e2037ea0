/*
 * Feeds a RecyclerView from an in-memory list of Tile objects and hands binding, clicks, long
 * clicks and swipes back to the tile at the holder's current position. New lists go through
 * updateTiles, which announces a bulk insert when the old list was empty and otherwise diffs old
 * against new with TileDiffCallback before swapping the list. onCreateViewHolder sends each tile's
 * viewType to the companion createTile factory, which inflates a layout and picks a holder class
 * per type code. Holders register their click and long-click listeners on this adapter through
 * TileListener while being constructed, and swipe and move decisions are forwarded to the host's
 * touchCallback.
 */
package app.core

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.notification.NotificationTile
import dralalio.launcher.util.PackageUtils
import dralalio.launcher.util.SwitchCaseException
import dralalio.launcher.widget.HomeWidgetViewHolder
import dralalio.launcher.widget.WidgetTileViewHolder
import com.google.android.material.chip.ChipGroup
import java.io.Serializable

/**
 * The same instance serves as the adapter and as the TileListener handed to every holder by
 * onCreateViewHolder, so holder events land back here.
 */
class TileAdapter constructor(
    private val host: LauncherContext
) : RecyclerView.Adapter<TileAdapter.TileViewHolder>(),
    PostListener, Serializable, TileListener {

    /**
     * Only updateTiles replaces this list. RecyclerView positions index straight into it, so the
     * list must be swapped before any notify call that could trigger a bind.
     */
    var tiles: List<Tile> = emptyList()
        private set

    /**
     * setHasStableIds has to be called before the adapter has observers, that is before it is
     * attached to a RecyclerView, so it is done at construction.
     */
    init {
        host.ensureInitialized()
        setHasStableIds(true)
    }

    fun indexOfTile(item: FeedItem?): Int {
        // Returns -1 when no app tile shows the item. Other tile types never match.
        return this.tiles.indexOfFirst { it is AppItem2 && it.subscription() == item }
    }

    /**
     * With stable ids on, RecyclerView keeps holders matched to tiles by itemId across updates, so
     * each tile's itemId must be unique within the list.
     */
    override fun getItemId(position: Int): Long {
        return this.tiles[position].itemId
    }

    /**
     * The size check covers a holder whose position is stale after the list shrank: position 5
     * with 3 tiles gives null instead of throwing.
     */
    override fun tileFor(holder: RecyclerView.ViewHolder): Tile? {
        val i = holder.adapterPosition
        return if (i != RecyclerView.NO_POSITION && i < tiles.size) tiles[i] else null
    }

    /**
     * Swipe and move permission come from the host's touchCallback, not from the tile or holder.
     */
    override fun canSwipe(tile: Tile): Boolean {
        return host.touchCallback.canSwipe(tile)
    }

    override fun canMove(from: Int, to: Int): Boolean {
        return host.touchCallback.canMove(from, to)
    }

    /**
     * An empty payload list means a full rebind. Otherwise each Int code makes a partial update: 1
     * updates a MediaItem, 2 rebinds a MediaItem, 3 passes to a NotificationTile. Non-Int
     * payloads, unknown codes and tiles of the wrong type are skipped silently.
     */
    override fun onBindViewHolder(holder: TileViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            val tile = this.tiles[position]
            // each payload is an update code for a partial rebind
            payloads.forEach {
                // Codes run in list order, so merged payloads such as [1, 2] on a MediaItem call
                // bindViewHolder and then bindTile.
                when (it as? Int) {
                    null -> Unit
                    1 -> (tile as? MediaItem)?.bindViewHolder(holder)
                    3 -> (tile as? NotificationTile)?.onPayload(holder)
                    2 -> {
                        (tile as? MediaItem)?.bindTile(holder)
                    }
                }
            }
        }
    }

    /**
     * submitTiles and replaceTiles both go through updateTiles and behave the same.
     */
    fun submitTiles(list: List<Tile>) {
        updateTiles(list)
    }

    override fun getItemCount(): Int {
        return this.tiles.size
    }

    override fun getItemViewType(position: Int): Int {
        return this.tiles[position].viewType
    }

    /**
     * Passes this adapter as the listener, so every holder wires its click handlers to this
     * instance.
     */
    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): TileViewHolder {
        return createTile(host, this, group, viewType)
    }

    /**
     * Called when a swipe or drag interaction ends; only the host's touchCallback is notified, and
     * the holder itself is not touched.
     */
    override fun clearView(holder: RecyclerView.ViewHolder) {
        host.touchCallback.onSwipeCleared()
    }

    override fun onPostSelected(holder: TileViewHolder) {
        host.actionsManager().closeActions()
    }

    /**
     * The position is read at swipe time, and the tile receives its own index along with the swipe
     * direction.
     */
    override fun onSwiped(holder: TileViewHolder, direction: Int) {
        val i = holder.adapterPosition
        if (i != RecyclerView.NO_POSITION) {
            this.tiles[i].onSwiped(i, direction)
        }
    }

    override fun onPostSelectedWithFlag(holder: TileViewHolder, flag: Boolean) {
        val tile = tileFor(holder)
        val previewHolder = holder as? PreviewViewHolder
        if (previewHolder != null) {
            // `and` binds tighter than `!=`, so this tests bit 4 of columnSpan. A tile with that
            // bit set must be an AppItem2, or the cast below throws. Holders that are not
            // PreviewViewHolder are ignored, and a bound tile without the bit does nothing.
            if (tile != null && tile.columnSpan and 4 != 0) {
                PackageUtils.ensureSupported(host.deviceName())
                // The `!!` throws when the preview holder has no icon view, so a tile that passes
                // the bit test needs a bound icon.
                host.actionsManager().open((tile as AppItem2).subscription(), previewHolder.iconImageView!!)
            } else if (tile == null) {
                ErrorLogger.logExceptionDetails(RuntimeException("hsi == null || viewHolder.iconImageView == null"))
            }
        }
    }

    override fun onBindViewHolder(holder: TileViewHolder, position: Int) {
        this.tiles[position].bindTile(holder)
    }

    fun replaceTiles(list: List<Tile>) {
        updateTiles(list)
    }

    /**
     * No payload is sent, so every visible holder goes through the full-rebind path of the payload
     * overload and calls bindTile.
     */
    fun refreshAllTiles() {
        notifyItemRangeChanged(0, tiles.size)
    }

    /**
     * Stops any animation still running on the item view, so a recycled holder does not carry it
     * into the next tile it shows.
     */
    override fun onViewRecycled(holder: TileViewHolder) {
        super.onViewRecycled(holder)
        holder.clearItemAnimation()
    }

    /**
     * Rebinds only the deselected position, without payload, so that tile redraws in full.
     */
    override fun onPostDeselected(holder: TileViewHolder) {
        val i = holder.adapterPosition
        if (i != RecyclerView.NO_POSITION) {
            notifyItemChanged(i)
        }
    }

    /**
     * The returned Boolean decides whether the long click is consumed; onTileLongClick gives false
     * when the holder has no position.
     */
    override fun setupLongClickListener(holder: TileViewHolder, view: View) =
        view.setOnLongClickListener(View.OnLongClickListener { v ->
            onTileLongClick(holder, v)
        })

    /**
     * Looks up the tile when the long click happens, so a holder that moved after binding still
     * reaches the right tile.
     */
    fun onTileLongClick(holder: TileViewHolder, v: View): Boolean {
        val i = holder.adapterPosition
        return if (i != RecyclerView.NO_POSITION) {
            this.tiles[i].onLongClick(holder, v)
        } else false
    }

    /**
     * As with long clicks, the position is read at click time instead of being captured at bind
     * time, and clicks on a holder with no position are dropped.
     */
    override fun setupClickListener(holder: TileViewHolder, view: View) {
        view.setOnClickListener(View.OnClickListener { view2 ->
            val i = holder.adapterPosition
            if (i != RecyclerView.NO_POSITION) {
                this.tiles[i].onClick(holder, view2)
            }
        })
    }

    /**
     * With an empty current list the diff is skipped and all new tiles are reported as inserted;
     * two empty lists give an insert of zero items.
     */
    private fun updateTiles(other: List<Tile>) {
        if (this.tiles.isEmpty()) {
            this.tiles = other
            notifyTilesChanged()
        } else {
            // The diff has to be computed while this.tiles still holds the old list, and
            // dispatchUpdatesTo must come after the swap because the notify calls it makes can
            // lead to binds that read tiles.
            val callback = DiffUtil.calculateDiff(TileDiffCallback(this.tiles, other))
            this.tiles = other
            callback.dispatchUpdatesTo(this)
        }
    }

    /**
     * Reports the whole current list as inserted from position 0, so 7 tiles give one insert of 7
     * items at positions 0 to 6.
     */
    fun notifyTilesChanged() {
        val itemCount = this.tiles.size
        this.notifyItemRangeInserted(0, itemCount)
    }

    typealias ItemHolder = TileViewHolder

    /**
     * Base holder for all rows. When setupListeners is true, the init block registers click and
     * long-click listeners on the whole item view during construction; padding and section header
     * rows pass false and get no handlers.
     */
    open class TileViewHolder(
        protected val core: LauncherContext,
        listener: TileListener,
        view: View,
        setupListeners: Boolean = true
    ) : RecyclerView.ViewHolder(view) {
        init {
            if (setupListeners) {
                listener.setupClickListener(this, view)
                listener.setupLongClickListener(this, view)
            }
        }

        fun clearItemAnimation() {
            itemView.clearAnimation()
        }

        /**
         * Defaults to false; subclasses may override it.
         */
        open fun canDrag(): Boolean {
            return false
        }

        override fun toString(): String {
            return "Gw7v2zWyf/AqaQ()"
        }
    }

    /**
     * Both view lookups are nullable, so layouts without container or swipe_container still work.
     * The private flags are fixed at true, and subclasses change behaviour by overriding the open
     * getters.
     */
    open class SwipeableViewHolder(
        core: LauncherContext,
        listener: TileListener,
        view: View,
        setupListeners: Boolean,
        useCompactLayout: Boolean
    ) : PreviewViewHolder(core, listener, view, setupListeners, useCompactLayout) {
        val container: View? = view.findViewById(R.id.container)
        val swipeContainer: View? = view.findViewById(R.id.swipe_container)
        private val swipeable: Boolean = true
        private val expandable: Boolean = true

        open val isSwipeable: Boolean
            get() = this.swipeable

        open val isExpandable: Boolean
            get() = this.expandable

        override fun toString(): String {
            return "HhDj3BiZeucickcXXZhWckil8chHPA{" + super.toString() + "}"
        }
    }

    /**
     * Inflates tile_draggable. The drag handle gets its own click listener on top of the item
     * view's, plus a touch listener that asks the host's dragController to start a drag on
     * ACTION_DOWN.
     */
    class DraggableViewHolder constructor(
        core: LauncherContext,
        listener: TileListener,
        group: ViewGroup
    ) : PreviewViewHolder(
        core, listener,
        LayoutInflater
            .from(group.context)
            .inflate(R.layout.tile_draggable, group, false)
    ) {
        /**
         * The non-null type means tile_draggable must contain drag_handle, or holder construction
         * fails.
         */
        private val dragHandle: View = itemView.findViewById(R.id.drag_handle)
        init {
            listener.setupClickListener(this, dragHandle)

            dragHandle.apply {
                setOnTouchListener { _, e ->
                    if (e.action == MotionEvent.ACTION_DOWN) {
                        core.dragController.startDrag(TileAction.START_DRAG, this@DraggableViewHolder)
                    }

                    // Returning false leaves the touch unconsumed, so the handle's normal touch
                    // handling and click listener still see the gesture after the drag has
                    // started.
                    false
                }
            }
        }

        override fun toString(): String {
            return "AAj8zR+xdsImfkMsZJ1XYHI{" + super.toString() + "}"
        }
    }

    class CheckableViewHolder constructor(
        core: LauncherContext,
        listener: TileListener,
        group: ViewGroup
    ) : PreviewViewHolder(
        core, listener,
        LayoutInflater
            .from(group.context)
            .inflate(R.layout.tile_checkable, group, false)
    ) {
        /**
         * The non-null type makes compound_button required in tile_checkable; a missing view fails
         * when the holder is created.
         */
        val toggle: CompoundButton = itemView.findViewById(R.id.compound_button)

        /**
         * The handle is optional here: when the layout lacks drag_handle, the property is null and
         * no click or drag listener is attached.
         */
        val dragHandle = itemView.findViewById<View>(R.id.drag_handle)?.apply {
            listener.setupClickListener(this@CheckableViewHolder, this@apply)

            setOnTouchListener { v, e ->
                if (e.action == MotionEvent.ACTION_DOWN) {
                    core.dragController.startDrag(TileAction.START_DRAG, this@CheckableViewHolder)
                }

                false
            }
        }

        override fun toString(): String {
            return "Dg/vzxa8cfgqTV0BfLlcaWSv7w{" + super.toString() + "}"
        }
    }

    /**
     * Inflates tile_info with the default listener setup, so the whole item view is clickable and
     * long-clickable.
     */
    class InfoViewHolder constructor(
        core: LauncherContext,
        listener: TileListener,
        group: ViewGroup
    ) : TileViewHolder(
        core, listener,
        LayoutInflater
            .from(group.context)
            .inflate(R.layout.tile_info, group, false)
    ) {
        private val iconFrame: View = itemView.findViewById(R.id.icon_frame)
        val iconImageView: ImageView = itemView.findViewById(R.id.icon_image_view)
        val headerTextView: TextView = itemView.findViewById(R.id.header_text_view)
        private val backgroundView: View = itemView.findViewById(R.id.background_view)

        /**
         * The underline flag is OR-ed into the existing paint flags, so flags already set on the
         * TextView are kept.
         */
        val actionText: TextView = itemView.findViewById<TextView>(R.id.action_1_text).apply {
            paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
        }

        /**
         * Background and icon frame are styled once per holder at creation, not on every bind.
         */
        init {
            core.iconController.applyBackground(this.backgroundView)
            core.iconController.bindIconFrame(this.iconFrame)
        }

        override fun toString(): String {
            return "BAnswyu0duMHdFgAboM{" + super.toString() + "}"
        }
    }

    /**
     * Passes setupListeners = false, so NotificationPreviewViewHolder does not look up
     * expand_button and expandButton stays null here.
     */
    class ActionsNotificationViewHolder constructor(
        core: LauncherContext,
        listener: TileListener,
        group: ViewGroup
    ) : NotificationPreviewViewHolder(
        core,
        listener,
        LayoutInflater
            .from(group.context)
            .inflate(R.layout.actions_tile_notification, group, false),
        setupListeners = false,
        useCompactLayout = false
    ) {
        val smallImageView: ImageView = itemView.findViewById(R.id.small_image_view)
        val headerTextDivider: TextView = itemView.findViewById(R.id.header_text_divider)
        val headerText: TextView = itemView.findViewById(R.id.header_text)
        val bigPictureView: ImageView = itemView.findViewById(R.id.big_picture)
        val chipGroup: ChipGroup = itemView.findViewById(R.id.chip_group)
        /**
         * Overrides isExpandable with a constant true, while the parent class reports its expanded
         * field.
         */
        private val expandable = true

        override val isExpandable: Boolean
            get() = this.expandable

        override fun toString(): String {
            return "CB/6zRO5dvABdEANbZhQZHSj8sJ0J7EvGuBYfUj5{" + super.toString() + "}"
        }
    }

    /**
     * Header texts are looked up inside header_view, so the inflated layout needs that container
     * with app_name_text, time and time_divider in it, plus content_text_view.
     */
    open class NotificationPreviewViewHolder(
        core: LauncherContext,
        listener: TileListener,
        view: View,
        setupListeners: Boolean,
        useCompactLayout: Boolean
    ) : SwipeableViewHolder(core, listener, view, true, useCompactLayout) {
        private val headerView: View = view.findViewById(R.id.header_view)
        val appNameText: TextView = headerView.findViewById(R.id.app_name_text)
        val timeText: TextView = headerView.findViewById(R.id.time)
        val timeDividerText: TextView = headerView.findViewById(R.id.time_divider)
        val contentText: AppCompatTextView = view.findViewById(R.id.content_text_view)

        /**
         * Looked up only when listeners are wanted. The init block below applies `!!` to it, so a
         * layout used with setupListeners true must contain expand_button.
         */
        private val expandButton: View? =
            if (setupListeners) view.findViewById(R.id.expand_button) else null

        private val hasExpandButton = true
        /**
         * Starts false, so isExpandable reports false until this field is changed.
         */
        private var expanded = false

        override val isSwipeable: Boolean
            get() = this.hasExpandButton

        override val isExpandable: Boolean
            get() = expanded

        init {
            if (setupListeners) {
                listener.setupClickListener(this, expandButton!!)
            }
        }

        override fun toString(): String {
            return "HRXv2hS4ZNogb10CYpJScWml8/pLK6MQPeNQfF8{" + super.toString() + "}"
        }
    }

    /**
     * Used for type codes 8, 13 and 14 with three different layouts, so each of those layouts must
     * contain header_text_view. Types 13 and 14 keep the default listener setup, while 8 turns it
     * off.
     */
    class SectionHeaderViewHolder constructor(
        core: LauncherContext,
        listener: TileListener,
        view: View,
        setupListeners: Boolean = true
    ) : TileViewHolder(core, listener, view, setupListeners) {
        val headerTextView: TextView = view.findViewById(R.id.header_text_view)
    }

    /**
     * Identity comes from isSameAs and content from contentsEqual. getChangePayload is not
     * overridden, so DiffUtil reports changed items with a null payload and they go through the
     * full-rebind path.
     */
    private class TileDiffCallback(
        private val oldTiles: List<Tile>,
        private val newTiles: List<Tile>
    ) : DiffUtil.Callback() {

        override fun getOldListSize(): Int {
            return this.oldTiles.size
        }

        override fun getNewListSize(): Int {
            return this.newTiles.size
        }

        override fun areItemsTheSame(oldPosition: Int, newPosition: Int): Boolean {
            return this.oldTiles[oldPosition].isSameAs(this.newTiles[newPosition])
        }

        override fun areContentsTheSame(oldPosition: Int, newPosition: Int): Boolean {
            return this.oldTiles[oldPosition].contentsEqual(this.newTiles[newPosition])
        }
    }

    companion object {
        /**
         * Maps a tile viewType to its holder. Code 7 and anything outside 0 to 25 fall to the else
         * branch and throw SwitchCaseException. Some codes share a class and differ only in layout
         * or flags: 9 and 19 both inflate actions_tile_default, but only 9 passes useCompactLayout
         * = false, and 18 and 20 both build HomeWidgetViewHolder from different layouts.
         */
        fun createTile(core: LauncherContext, listener: TileListener, group: ViewGroup, type: Int): TileViewHolder {
            return when (type) {
                0 -> PreviewViewHolder(
                    core, listener,
                    LayoutInflater
                        .from(group.context)
                        .inflate(R.layout.tile_default, group, false)
                )
                // Padding rows pass setupListeners = false, so taps on them never reach a tile.
                1 -> TileViewHolder(
                    core, listener,
                    LayoutInflater
                        .from(group.context)
                        .inflate(R.layout.tile_padding, group, false),
                    setupListeners = false
                )
                2 -> ClockTileHolder(core, listener, group)
                3 -> InfoViewHolder(core, listener, group)
                4 -> NotificationPreviewViewHolder(
                    core, listener,
                    LayoutInflater
                        .from(group.context)
                        .inflate(R.layout.tile_preview_notification, group, false),
                        setupListeners = true,
                        useCompactLayout = true
                )
                5 -> ActionsNotificationViewHolder(core, listener, group)
                6 -> MediaTileViewHolder(core, listener, group)
                8 -> SectionHeaderViewHolder(
                    core, listener,
                    LayoutInflater
                        .from(group.context)
                        .inflate(R.layout.tile_section_header, group, false),
                    setupListeners = false
                )
                9 -> PreviewViewHolder(
                    core, listener,
                    LayoutInflater
                        .from(group.context)
                        .inflate(R.layout.actions_tile_default, group, false),
                        useCompactLayout = false
                )
                10 -> CheckableViewHolder(core, listener, group)
                11 -> DraggableViewHolder(core, listener, group)
                12 -> TileViewHolder(
                    core, listener,
                    LayoutInflater
                        .from(group.context)
                        .inflate(R.layout.tile_divider_search_blacklist, group, false)
                )
                13 -> SectionHeaderViewHolder(
                    core, listener,
                    LayoutInflater
                        .from(group.context)
                        .inflate(R.layout.action_tile_empty_state, group, false)
                )
                14 -> SectionHeaderViewHolder(
                    core, listener,
                    LayoutInflater
                        .from(group.context)
                        .inflate(R.layout.tile_text_only, group, false)
                )
                15 -> PreviewViewHolder(
                    core, listener,
                    LayoutInflater
                        .from(group.context)
                        .inflate(R.layout.tile_custom_icon, group, false),
                        useCompactLayout = false
                )
                // The trailing false is the holder's fourth constructor argument, passed by
                // position.
                16 -> WidgetPreviewViewHolder(
                    core, listener,
                    LayoutInflater
                        .from(group.context)
                        .inflate(R.layout.tile_widget_preview_secondary, group, false),
                    false
                )
                17 -> WidgetTileViewHolder(core, listener, group)
                18 -> {
                    val view = LayoutInflater
                        .from(group.context)
                        .inflate(R.layout.tile_widget_home, group, false)

                    HomeWidgetViewHolder(core, listener, view)
                }
                19 -> PreviewViewHolder(
                    core, listener,
                    LayoutInflater
                        .from(group.context)
                        .inflate(R.layout.actions_tile_default, group, false)
                        )
                20 -> {
                    val view = LayoutInflater
                        .from(group.context)
                        .inflate(R.layout.actions_tile_widget, group, false)

                    HomeWidgetViewHolder(core, listener, view)
                }
                21 -> TileViewHolder(
                    core, listener,
                    LayoutInflater
                        .from(group.context)
                        .inflate(R.layout.tile_widget_add, group, false)
                )
                22 -> ListTileViewHolder(
                    core, listener,
                    group,
                    false
                )
                23 -> PreviewViewHolder(
                    core, listener,
                    LayoutInflater
                        .from(group.context)
                        .inflate(R.layout.tile_search_sesame, group, false)
                )
                24 -> PreviewViewHolder(
                    core, listener,
                    LayoutInflater
                        .from(group.context)
                        .inflate(R.layout.tile_shortcut_preview_header, group, false),
                        useCompactLayout = false
                )
                25 -> ShortcutTileViewHolder(core, listener, group)
                else -> throw SwitchCaseException(type)
            }
        }
    }
}
