package app.core

import androidx.recyclerview.widget.RecyclerView

interface DragSwipeHandler {

    fun canMove(source: Int, target: Int) : Boolean

    fun canSwipe(target: Tile) : Boolean

    fun createViewHolder (holder: RecyclerView.ViewHolder): Tile

    /**
     * Binding takes TileAdapter.TileViewHolder, while creating and clearing take the base RecyclerView
     * holder type.
     */
    fun bindViewHolder (holder: TileAdapter.TileViewHolder,  position: Int)

    fun clearView (holder: RecyclerView.ViewHolder)
}
