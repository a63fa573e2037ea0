/*
 * Fills a DetailAdapter.ContentViewHolder row with an icon, a title and an optional subtitle. The
 * secondary constructor builds a subtitle-only item whose isIconVisible reports false.
 */
package app.core

import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * List item showing an icon, a title and an optional subtitle.
 */
open class IconTextItem(session: Session,
                        id: Long,
                        kind: Kind,
                        private val icon: Drawable?,
                        private val title: CharSequence?,
                        private val subtitle: CharSequence?) :
        ListItem(session, id, kind) {

    private var hasIcon = true

    /**
     * Constructor for text only icon items.
     */
    constructor(session: Session, id: Long, kind: Kind, subtitle: CharSequence?)
            : this(session, id, kind, null, null, subtitle) {
        // Runs after the primary constructor, and is the only marker of a text-only item, because
        // icon and title are merely null.
        this.hasIcon = false
    }

    override fun bind(holder: RecyclerView.ViewHolder) {
        super.bind(holder)

        // Binding a holder of any other type throws ClassCastException.
        val viewHolder = holder as DetailAdapter.ContentViewHolder
        with(viewHolder.iconView) { setImageDrawable(icon) }
        with(viewHolder.headerView) { text = title }

        viewHolder.contentView.also {
            val text = subtitle
            // A null or empty subtitle sets the view to GONE, so it takes no layout space.
            if (!text.isNullOrEmpty()) {
                it.visibility = View.VISIBLE
                it.text = text
            } else {
                it.visibility = View.GONE
            }
        }
    }

    final override val isIconVisible: Boolean
        get() = hasIcon
}
