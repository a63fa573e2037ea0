/*
 * Declares callbacks for selecting, flag-selecting and deselecting post tiles, on top of
 * TileCallback.
 */
package app.core

interface PostListener : TileCallback {

    fun onPostSelected(card: TileAdapter.TileViewHolder)

    fun onPostSelectedWithFlag(card: TileAdapter.TileViewHolder, v: Boolean)

    fun onPostDeselected(card: TileAdapter.TileViewHolder)
}
