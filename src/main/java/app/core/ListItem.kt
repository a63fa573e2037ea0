/*
 * Models the tiles of the item options dialog: ListItem keeps a tile's session, id and view kind
 * and sorts tiles by session, then id, while MediaTile keeps a switch state that it writes on bind
 * and flips on toggle.
 */
package app.core

import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A tile of the item options dialog. Tiles sort by session, then by id.
 */
open class ListItem(private val session: Session, private val id: Long, private val kind: Kind) : Comparable<ListItem> {

    open fun bind(holder: RecyclerView.ViewHolder) {
        if (holder is DetailAdapter.ContentViewHolder) {
            holder.iconView.visibility = if (isIconVisible) View.VISIBLE else View.GONE
        }
    }

    fun itemId() = id

    fun kind() = kind

    fun session() = session

    // Dividers and plain text tiles do nothing when tapped.
    open fun isClickable() = kind != Kind.DVT_DIVIDER && kind != Kind.DVT_SECONDARY_TEXT

    open fun onToggle(holder: RecyclerView.ViewHolder, view: View) {
    }

    /**
     * Ties in session fall back to the id, so ids 3 and 7 in one session sort 3 first.
     */
    override fun compareTo(other: ListItem): Int {
        val ret = session.compareTo(other.session)
        return if (ret != 0) ret else id.compareTo(other.id)
    }

    open val isIconVisible: Boolean
        get() = true
}

/** A tile with a switch; onToggle flips it. */
class MediaTile(session: Session, id: Long, kind: Kind, icon: Drawable, title: CharSequence, subtitle: CharSequence,
                private var checked: Boolean) : IconTextItem(session, id, kind, icon, title, subtitle) {

    /**
     * Sets the icon's visibility first, then the switch; the holder must be a SwitchViewHolder,
     * because the cast throws for any other holder.
     */
    override fun bind(holder: RecyclerView.ViewHolder) {
        super.bind(holder)
        (holder as DetailAdapter.SwitchViewHolder).switchView.isChecked = checked
    }

    override fun onToggle(holder: RecyclerView.ViewHolder, view: View) {
        // The stored state flips before the switch is set, so a later rebind shows the same value.
        checked = !checked
        (holder as DetailAdapter.SwitchViewHolder).switchView.isChecked = checked
    }
}

class MoreTileItem(session: Session, id: Long, kind: Kind) : ListItem(session, id, kind)
