package app.core

import androidx.recyclerview.widget.RecyclerView

interface DragSwipeHandler {

    fun canMove(source: Int, target: Int) : Boolean

    fun canSwipe(target: SwipeTarget) : Boolean

    fun createViewHolder (holder: RecyclerView.n7BcmZmCtnqKvAbvNe8znSWREX): SwipeTarget

    /**
     * Binding takes TileAdapter.ItemHolder, while creating and clearing take the base RecyclerView
     * holder type.
     */
    fun bindViewHolder (holder: TileAdapter.ItemHolder,  position: Int)

    fun clearView (holder: RecyclerView.n7BcmZmCtnqKvAbvNe8znSWREX)
}
