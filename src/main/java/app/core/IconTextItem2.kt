package app.core

import android.graphics.drawable.Drawable
import app.core.ItemAdapter.InfoViewHolder
import app.core.ItemAdapter.ItemHolder
import dralalio.launcher.core.LauncherContext

abstract class IconTextItem2(context: LauncherContext,
        id: Int,
        private val label: CharSequence,
        private val icon: Drawable,
        stableId: Long)
    : HomeItem(context, id, stableId) {

    private fun iconChanged(holder: InfoViewHolder): Boolean {
        return icon != holder.iconView.drawable
    }

    private fun labelChanged(holder: InfoViewHolder): Boolean {
        return label != holder.headerTextView.text
    }

    private fun applyIcon(holder: InfoViewHolder) {
        holder.iconView.setImageDrawable(icon)
    }

    private fun applyLabel(holder: InfoViewHolder) {
        holder.headerTextView.text = label
    }

    /**
     * Only views whose content differs are updated, so rebinding an unchanged item skips redundant
     * text and drawable sets.
     */
    override fun onBind(holder: ItemHolder) {
        // Any other holder type throws IllegalArgumentException; the smart cast below relies on
        // this check.
        require(holder is InfoViewHolder)
        val infoHolder = holder

        if (labelChanged(infoHolder)) {
            applyLabel(infoHolder)
        }

        if (iconChanged(infoHolder)) {
            applyIcon(infoHolder)
        }
    }
}
