/*
 * A test info card on the home list that shows only its title, in an info row's header. It takes
 * the INFO place, so the list sorts it among the other info rows.
 */
package app

import app.core.Alignment
import app.core.HomeItem
import app.core.ItemsProvider
import app.core.TileAdapter
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext

/** A test card among the home list's info cards ("infotest" command). */
class InfoCard(launcher: LauncherContext) :
    HomeItem(launcher, 3, launcher.context.getString(R.string.info_card_test)), ItemsProvider {

    override val items = Alignment.INFO

    /**
     * The list sorts rows within a place by itemCount, so -1 puts this card before any INFO row
     * counted from 0 upward.
     */
    override val itemCount = -1

    /**
     * The cast throws ClassCastException if this tile is bound to a holder other than
     * InfoViewHolder.
     */
    override fun onLayout(holder: TileAdapter.TileViewHolder) {
        (holder as TileAdapter.InfoViewHolder).headerTextView.text = title
    }
}
