package app.core

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext

/** The home list's header (view type 2): the clock, the date and the at-a-glance line. */
class ClockTileHolder(core: LauncherContext, listener: TileListener, group: ViewGroup) : TileAdapter.TileViewHolder(
    core, listener, LayoutInflater.from(group.context).inflate(R.layout.tile_clock, group, false)
) {
    val clockView: TextView = itemView.findViewById(R.id.clock_view)
    val dateView: TextView = itemView.findViewById(R.id.date_view)
    val glanceView: TextView = itemView.findViewById(R.id.glance_view)
}

/** A row of a list (view type 22): icon and label. */
class ListTileViewHolder(core: LauncherContext, listener: TileListener, group: ViewGroup, useCompactLayout: Boolean) : PreviewViewHolder(
    core, listener, LayoutInflater.from(group.context).inflate(R.layout.tile_default, group, false), useCompactLayout = useCompactLayout
)

/** An app shortcut's row (view type 25): icon and label. */
class ShortcutTileViewHolder(core: LauncherContext, listener: TileListener, group: ViewGroup) : PreviewViewHolder(
    core, listener, LayoutInflater.from(group.context).inflate(R.layout.tile_default, group, false)
)

/**
 * A preview row with a caption (widget previews, icon packs): label and image, the image often
 * loaded after binding.
 */
open class WidgetPreviewViewHolder(core: LauncherContext, listener: TileListener, view: View, setupListeners: Boolean) :
    PreviewViewHolder(core, listener, view, setupListeners, false) {

    val iconView: ImageView get() = iconImageView!!

    /** Shows [label] and [icon] in place of what a load was bringing; true when the caption is whole (has its image). */
    fun updateCaption(label: CharSequence, icon: Drawable?): Boolean {
        job?.cancel()
        titleView?.text = label
        iconView.setImageDrawable(icon)
        return icon != null
    }

    fun setCaption(label: CharSequence, icon: Drawable?) {
        updateCaption(label, icon)
    }
}
