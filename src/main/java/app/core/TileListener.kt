package app.core

import android.view.View

/** Gives a tile holder's views their click handling. */
interface TileListener {
	fun setupClickListener(holder: TileAdapter.TileViewHolder, view: View)

	fun setupLongClickListener(holder: TileAdapter.TileViewHolder, view: View) {}
}
