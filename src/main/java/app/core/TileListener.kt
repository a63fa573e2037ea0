package app.core

import android.view.View

/** The same interface under the name the settings preview uses. */
typealias ItemClickListener = TileListener

/** Gives a tile holder's views their click handling; by default none. */
interface TileListener {
	fun setupClickListener(holder: TileAdapter.TileViewHolder, view: View) {}

	fun setupLongClickListener(holder: TileAdapter.TileViewHolder, view: View) {}
}
