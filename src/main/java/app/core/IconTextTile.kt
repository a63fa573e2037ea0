/*
 * Base tile that shows a fixed label and icon in an info-style view holder. On bind it compares
 * the label and icon with what the views already show and writes only those that differ, so
 * rebinding an unchanged tile leaves the views untouched.
 */
package app.core

import android.graphics.drawable.Drawable
import app.core.TileAdapter.InfoViewHolder
import app.core.TileAdapter.TileViewHolder as ItemHolder
import dralalio.launcher.core.LauncherContext

abstract class IconTextTile(context: LauncherContext,
        id: Int,
        private val label: CharSequence,
        icon: Drawable,
        stableId: Long)
    : HomeItem(context, id, stableId, label, icon) {

    private fun iconChanged(holder: InfoViewHolder): Boolean {
        return icon != holder.iconImageView.drawable
    }

    private fun labelChanged(holder: InfoViewHolder): Boolean {
        return label != holder.headerTextView.text
    }

    private fun applyIcon(holder: InfoViewHolder) {
        holder.iconImageView.setImageDrawable(icon)
    }

    private fun applyLabel(holder: InfoViewHolder) {
        holder.headerTextView.text = label
    }

    override fun onBind(holder: ItemHolder) {
        // Any other holder type throws IllegalArgumentException before any view is touched.
        require(holder is InfoViewHolder)

        if (labelChanged(holder)) {
            applyLabel(holder)
        }

        if (iconChanged(holder)) {
            applyIcon(holder)
        }
    }
}
