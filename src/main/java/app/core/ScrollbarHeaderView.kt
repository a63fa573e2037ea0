package app.core

import dralalio.launcher.core.LauncherContext
import dralalio.launcher.imported.LauncherWidgetHost

/** The widget picker's first row: the host's title over the list of widget packages. */
class ScrollbarHeaderView(launcher: LauncherContext, host: LauncherWidgetHost) :
    HeaderItem(launcher, 14, launcher.context.getText(host.titleResId)) {

    override fun onLayout(holder: TileAdapter.TileViewHolder) {
        (holder as TileAdapter.SectionHeaderViewHolder).headerTextView.text = title
    }
}
