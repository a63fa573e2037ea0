/*
 * Shows another app's active media session as a home-screen tile with transport controls, artwork
 * and a play-state badge. A MediaController callback keeps the description, artwork and play state
 * current, and each change is passed to the header presenter through dispatchPlayingState. Artwork
 * comes from the metadata bitmap, then from an IO load through the host, then from a tinted
 * placeholder. The shared media view model supplies that tint, and a change to it clears the
 * cached placeholder. It registers a callback and a forever observer in init, so release must be
 * called when the tile is discarded.
 */
package app.core

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.media.MediaDescription
import android.media.MediaMetadata
import android.media.session.MediaController
import android.media.session.PlaybackState
import android.view.View
import android.view.ViewConfiguration
import androidx.lifecycle.Observer
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.notification.MediaSessionMonitor.CurrentSession
import dralalio.launcher.notification.ReplyInput
import dralalio.launcher.util.ViewUtils
import dralalio.launcher.util.PackageUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Playback of current media by another application. Has touch controls.
 */
class MediaItem(launcher: LauncherContext, request: CurrentSession) :
        HomeItem(launcher, 6), ItemsProvider, Observer<MediaState> {
    private val type = Alignment.MUSIC_PLAYER
    private val controller: MediaController = request.controller()
    private val transportControls = controller.transportControls
    private var host = request.host()
    private var description = controller.metadata?.description
    private var artworkDrawable = makeIconDrawable(description)
    /**
     * Negative, scaled from the platform's minimum fling velocity. With a 50 px/s minimum,
     * flingDistance is -250 and flingNudge is -2.5.
     */
    private val flingDistance =
            -ViewConfiguration.get(launcher.context).scaledMinimumFlingVelocity * 5f
    private val flingNudge =
            -ViewConfiguration.get(launcher.context).scaledMinimumFlingVelocity * 0.05f
    private val controllerCallback = object : MediaController.Callback() {
        override fun onMetadataChanged(metadata: MediaMetadata?) {
            // Re-reads the description from the controller rather than the argument, then rebuilds
            // the artwork and refreshes the badge without animation.
            description = controller.metadata?.description
            artworkDrawable = makeIconDrawable(description)
            dispatchPlayingState(false)
        }

        override fun onPlaybackStateChanged(state: PlaybackState?) {
            state?.let { updatePlaybackState(it, true) }
        }
    }
    /**
     * Starts as true, so a paused session at creation changes it to false through the non-animated
     * path in init.
     */
    private var isPlaying: Boolean? = true
    private var loadedArtwork: Drawable? = null
    private var artworkJob: Job? = null
    /**
     * The play button's scale springs back to 1 with a bouncier, stiffer spring. The skip spring
     * returns translation to 0.
     */
    private val playSpring = SpringForce(1f).apply {
        setDampingRatio(0.6f)
        setStiffness(400f)
    }
    private val skipSpring = SpringForce(0f).apply {
        setDampingRatio(0.75f)
        setStiffness(200f)
    }

    init {
        controller.playbackState?.let {
            updatePlaybackState(it, false)
        }

        controller.registerCallback(controllerCallback)
        // observeForever is not bound to a lifecycle, so the observer stays registered until
        // release removes it.
        launcher.mediaViewModel.data.observeForever(this)
    }

    /**
     * Only true while an artwork load from the host is still pending. It is cleared when the load
     * finishes and reset by setHost.
     */
    private var artworkLoading = host.isArtworkEnabled

    /**
     * A wide host spans 3 columns. Otherwise the span is 0.
     */
    override val columnSpan get() = if (host.isWide) 3 else 0

    override val items get() = type

    /**
     * Make drawable to display as music artwork.
     */
    private fun makeIconDrawable(description: MediaDescription?) =
            description?.iconBitmap?.let { BitmapDrawable(context.resources, it) }

    private fun updatePlaybackState(state: PlaybackState, animate: Boolean) {
        // Buffering returns early and keeps the previous play state. Only STATE_PLAYING counts as
        // playing, and paused, stopped, error and all other states count as not playing.
        val playing = when (state.state) {
            PlaybackState.STATE_BUFFERING -> return
            PlaybackState.STATE_PLAYING -> true
            else -> false
        }

        setPlaying(playing, animate)
    }

    private fun openPlayerApp(view: View) {
        // Tries three targets in turn: the host's own click handling, then the session's activity,
        // then the package's launcher activity.
        if (host.consumeClick(view)) {
            // handled externally
        } else if (PackageUtils.openSession(context, controller.sessionActivity, null, view)) {
            // handled
        } else {
            // try to open the app itself
            val intent = Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(controller.packageName)
            PackageUtils.openIntent(context, intent, sourceBounds = view)
        }
    }

    private fun applyArtwork(holder: MediaViewHolder) {
        // Embedded metadata artwork always wins and needs no loading.
        artworkDrawable?.let {
            holder.showArtwork(it)
            return
        }

        if (!artworkLoading) {
            holder.showArtwork(loadedArtwork ?: getPlaceholderArtwork())
            return
        }

        // The load runs on the IO dispatcher with the host captured beforehand, so a later setHost
        // does not change which host is read.
        artworkJob = launcher.launch {
            val currentHost = host
            val loaded = withContext(Dispatchers.IO) { currentHost.loadArtwork() }

            // A cancelled job, for example after setHost, drops its result. A finished load
            // prefers metadata artwork that arrived in the meantime, then the loaded image, then
            // the placeholder.
            if (isActive) {
                loadedArtwork = loaded
                artworkLoading = false
                artworkJob = null
                val drawable = artworkDrawable ?: loadedArtwork
                val artwork = drawable ?: getPlaceholderArtwork()
                holder.applyLoadedArtwork(artwork)
            }
        }

        // The holder is given the job so it can be tied to the view it fills.
        holder.setArtworkJob(artworkJob)
    }

    private fun skipTrack(forwards: Boolean, view: View) {
        // In right-to-left layouts the gesture direction is mirrored: forwards while RTL skips to
        // previous.
        val skipToNext = forwards xor ViewUtils.isRtl
        if (skipToNext) {
            transportControls.skipToNext()
        } else {
            transportControls.skipToPrevious()
        }

        SpringAnimation(view, DynamicAnimation.TRANSLATION_X).apply {
            setSpring(skipSpring)
            // Gives the tile a kick whose sign depends on the skip direction, and the spring pulls
            // it back to 0. With flingDistance -250, skipping next starts at +250.
            setStartVelocity(if (skipToNext) -flingDistance else flingDistance)
            animateToFinalPosition(0f)
        }
    }

    private fun setPlaying(playing: Boolean, animate: Boolean) {
        // Repeated reports of the same state do nothing. In init, animate is false, so the new
        // state is only recorded.
        if (isPlaying != null && isPlaying == playing) {
            return // no change
        }

        this.isPlaying = playing
        if (animate) dispatchPlayingState(true)
    }

    private var placeholderArtwork: Drawable? = null

    /**
     * The placeholder is built once and cached until the media tint changes.
     */
    private fun getPlaceholderArtwork(): Drawable {
        var drawable = placeholderArtwork
        if (drawable != null) {
            return drawable
        }

        drawable = context.getDrawable(R.drawable.ic_outline_music_note_24px)!!

        // Needs the media view model to already hold a value, because the non-null assertion
        // throws otherwise.
        val state = launcher.mediaViewModel.data.value!!
        // The music-note icon is tinted with the current media tint and scaled by 0.5.
        drawable = ScaledTintDrawable(drawable,
                state.tint,
                state.tintMode,
                0.5f).also { placeholderArtwork = it }

        return drawable
    }

    private fun dispatchPlayingState(animate: Boolean) {
        launcher.homeScreen().headerPresenter()?.setNotificationBadge(this, animate)
    }

    /*
     * Media tint has changed. Expire known placeholder and refresh.
     */
    override fun onChanged(value: MediaState) {
        // Clearing the cache makes the next getPlaceholderArtwork rebuild it with the new tint.
        placeholderArtwork = null
        dispatchPlayingState(false)
    }

    override fun onLayoutChanged(newColumns: Int, oldColumns: Int) {
        // The base layout handling runs only when the host reports itself disabled for this check.
        if (!host.isEnabled(false)) {
            super.onLayoutChanged(newColumns, oldColumns)
        }
    }

    override val itemCount get() = 0

    override fun onClick(viewHolder: TileAdapter.TileViewHolder, view: View) {
        when (view.id) {
            // Pauses when the state is known to be playing, and plays otherwise, including while
            // isPlaying is null.
            R.id.action_play -> {
                if (isPlaying == true) {
                    transportControls.pause()
                } else {
                    transportControls.play()
                }

                // Both scale axes get the same small negative start velocity, so the button dips
                // and springs back to full size.
                SpringAnimation(view, DynamicAnimation.SCALE_X).apply {
                    setSpring(playSpring)
                    setStartVelocity(flingNudge)
                    animateToFinalPosition(1f)
                }

                SpringAnimation(view, DynamicAnimation.SCALE_Y).apply {
                    setSpring(playSpring)
                    setStartVelocity(flingNudge)
                    animateToFinalPosition(1f)
                }
            }
            // Skips animate the whole tile, not just the tapped button.
            R.id.action_skip_next -> skipTrack(true, viewHolder.itemView)
            R.id.action_skip_prev -> skipTrack(false, viewHolder.itemView)
            else -> openPlayerApp(view)
        }
    }

    override fun bindViewHolder(viewHolder: TileAdapter.TileViewHolder) {
        // Only MediaViewHolder is accepted, and any other holder throws IllegalArgumentException.
        require(viewHolder is MediaViewHolder)

        viewHolder.apply {
            titleView().text = description?.title
            subtitleView().text = description?.subtitle

            val playPause = if (isPlaying == true) playDrawable() else pauseDrawable()
            playButtonView().setImageDrawable(playPause)

            applyArtwork(viewHolder)
        }
    }

    override fun toString() = "AALuxRyTfOAmfV0HaoVaam6CzuU"

    fun setHost(host: ReplyInput) {
        this.host = host
        // Metadata artwork makes the new host's artwork setting irrelevant.
        artworkDrawable?.let {
            return // has non-null artwork now
        }
        // Cancels a pending load from the old host before reading the new host's setting.
        artworkJob?.cancel()
        artworkLoading = host.isArtworkEnabled
        // Refreshes when a new load is needed, or when cached artwork from the old host must be
        // dropped.
        if (artworkLoading) {
            dispatchPlayingState(false)
        } else if (loadedArtwork != null) {
            loadedArtwork = null
            dispatchPlayingState(false)
        }
    }

    /**
     * Dispose of any resources held by this object.
     */
    fun release() {
        // Must be called once the tile is no longer shown, or the controller callback and the view
        // model observer keep this item alive.
        controller.unregisterCallback(controllerCallback)
        launcher.mediaViewModel.data.removeObserver(this)
    }

    companion object
}
