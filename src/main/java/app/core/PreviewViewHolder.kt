package app.core

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import kotlinx.coroutines.Job

/**
 * Holder of an icon and label row (R.id.icon_image_view, R.id.header_text_view). The compact
 * layout is the home list's; the other is the larger one of dialogs and pickers.
 */
open class PreviewViewHolder(
	core: LauncherContext,
	listener: TileListener,
	view: View,
	setupListeners: Boolean = true,
	val useCompactLayout: Boolean = true
) : TileAdapter.TileViewHolder(core, listener, view, setupListeners) {
	val iconImageView: ImageView? = view.findViewById(R.id.icon_image_view)
	val titleView: TextView? = view.findViewById(R.id.header_text_view)
	val icon: ImageView? get() = iconImageView
	var job: Job? = null
}
