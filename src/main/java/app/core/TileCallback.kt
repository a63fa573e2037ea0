package app.core

import androidx.recyclerview.widget.RecyclerView

/** Drag and swipe decisions of a tile list, asked by its touch helper. */
interface TileCallback {
	fun tileFor(holder: RecyclerView.ViewHolder): Tile?

	fun canSwipe(tile: Tile): Boolean

	fun canMove(from: Int, to: Int): Boolean

	fun clearView(holder: RecyclerView.ViewHolder)

	fun onSwiped(holder: TileAdapter.TileViewHolder, direction: Int)
}

enum class TileAction { START_DRAG }
