package app.core

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextClock
import android.widget.TextView
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import kotlinx.coroutines.Job

/** The home list's header (view type 2): the clock, the date and the at-a-glance line. */
class ClockTileHolder(core: LauncherContext, listener: TileListener, group: ViewGroup) : TileAdapter.TileViewHolder(
    core, listener, LayoutInflater.from(group.context).inflate(R.layout.tile_clock, group, false)
) {
    val clockView: TextClock = itemView.findViewById(R.id.clock_view)
    val dateView: TextView = itemView.findViewById(R.id.date_view)
    val glanceView: TextView = itemView.findViewById(R.id.glance_view)
}

typealias MediaViewHolder = MediaTileViewHolder

/**
 * The media tile (view type 6, MediaItem): the artwork, title and artist, and the previous,
 * play/pause and next buttons, whose taps go to the tile with the button's id.
 */
class MediaTileViewHolder(core: LauncherContext, listener: TileListener, group: ViewGroup) : TileAdapter.TileViewHolder(
    core, listener, LayoutInflater.from(group.context).inflate(R.layout.tile_media_player, group, false)
) {
    private val artwork: ImageView = itemView.findViewById(R.id.icon_image_view)
    private val title: TextView = itemView.findViewById(R.id.header_text_view)
    private val subtitle: TextView = itemView.findViewById(R.id.content_text_view)
    private val playButton: ImageView = itemView.findViewById(R.id.action_play)
    private var artworkJob: Job? = null

    init {
        listener.setupClickListener(this, playButton)
        listener.setupClickListener(this, itemView.findViewById(R.id.action_skip_prev))
        listener.setupClickListener(this, itemView.findViewById(R.id.action_skip_next))
    }

    fun titleView() = title

    fun subtitleView() = subtitle

    /** The play/pause button's image. */
    fun playButtonView() = playButton

    /** The button's icon while playing (pause) and while paused (play). */
    fun playDrawable(): Drawable = itemView.context.getDrawable(R.drawable.ic_pause_white_24dp)!!

    fun pauseDrawable(): Drawable = itemView.context.getDrawable(R.drawable.ic_play_circle_outline_24px)!!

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

/** A row of a list (view type 22): icon and label. */
class ListTileViewHolder(core: LauncherContext, listener: TileListener, group: ViewGroup, useCompactLayout: Boolean) : PreviewViewHolder(
    core, listener, LayoutInflater.from(group.context).inflate(R.layout.tile_default, group, false), useCompactLayout = useCompactLayout
)

/** An app shortcut's row (view type 25): icon and label. */
class ShortcutTileViewHolder(core: LauncherContext, listener: TileListener, group: ViewGroup) : PreviewViewHolder(
    core, listener, LayoutInflater.from(group.context).inflate(R.layout.tile_default, group, false)
)
