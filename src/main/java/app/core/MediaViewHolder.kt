package app.core

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import kotlinx.coroutines.Job

/** TileAdapter's name for the holder of view type 6. */
typealias MediaTileViewHolder = MediaViewHolder

/**
 * Holder of the media tile (MediaItem): artwork, title and artist, and the play/pause and skip
 * buttons, whose clicks go to the tile.
 */
class MediaViewHolder(core: LauncherContext, listener: TileListener, group: ViewGroup) : TileAdapter.TileViewHolder(
        core, listener, LayoutInflater.from(group.context).inflate(R.layout.tile_media, group, false)) {
    private val artwork: ImageView = itemView.findViewById(R.id.icon_image_view)
    private val title: TextView = itemView.findViewById(R.id.header_text_view)
    private val subtitle: TextView = itemView.findViewById(R.id.content_text_view)
    private val play: ImageView = itemView.findViewById(R.id.action_play)
    private var artworkJob: Job? = null

    init {
        listener.setupClickListener(this, play)
        listener.setupClickListener(this, itemView.findViewById(R.id.action_skip_next))
        listener.setupClickListener(this, itemView.findViewById(R.id.action_skip_prev))
    }

    fun titleView() = title

    fun subtitleView() = subtitle

    fun playView() = play

    /** The button's icon while playing (pause) and while paused (play). */
    fun playDrawable(): Drawable = itemView.context.getDrawable(R.drawable.ic_pause_24dp)!!

    fun pauseDrawable(): Drawable = itemView.context.getDrawable(R.drawable.ic_play_arrow_24dp)!!

    fun showArtwork(drawable: Drawable) {
        artwork.setImageDrawable(drawable)
    }

    /** Shows artwork that finished loading, fading it in. */
    fun applyLoadedArtwork(drawable: Drawable) {
        showArtwork(drawable)
        artwork.alpha = 0f
        artwork.animate().alpha(1f)
    }

    /** The artwork load for this holder; a new bind cancels the one before. */
    fun setArtworkJob(job: Job?) {
        if (artworkJob !== job) artworkJob?.cancel()
        artworkJob = job
    }
}
