package dralalio.launcher.notification

import android.content.ComponentName
import android.media.session.MediaController
import android.media.session.MediaSessionManager
import android.media.session.PlaybackState
import android.os.Process
import app.core.AppItem2
import app.core.Tile
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.util.NotificationKey

typealias ItemMapper = MediaSessionMonitor

/**
 * Follows the active media sessions (readable with notification access) and hands the playing
 * one to the home screen, which shows it as the media tile.
 */
class MediaSessionMonitor(private val launcher: LauncherContext) : MediaSessionManager.OnActiveSessionsChangedListener {

    class CurrentSession(private val controller: MediaController, private val host: ReplyInput) {
        fun controller() = controller
        fun host() = host
    }

    private val manager = launcher.context.getSystemService(MediaSessionManager::class.java)
    private val component = ComponentName(launcher.context, NotificationListener::class.java)
    private var started = false
    private var request: CurrentSession? = null

    fun current() = request

    /** The list the player is shown in: the home list. */
    fun playerView() = launcher.screenHost

    /** The home tile of an item; its notification dot is drawn when it binds (NotificationTile). */
    fun map(item: AppItem2): Tile = item

    fun setListenerRequest(request: CurrentSession?) {
        this.request = request
        launcher.homeScreen().headerPresenter()?.setNotificationItem(request)
    }

    private val playbackCallback = object : MediaController.Callback() {
        override fun onPlaybackStateChanged(state: PlaybackState?) {
            launcher.homeScreen().headerPresenter()?.setNotificationItem(request)
        }
    }
    private var watched: MediaController? = null

    /** While the media tile shows, its session's playback changes redraw it. */
    fun setActive(active: Boolean) {
        watched?.unregisterCallback(playbackCallback)
        watched = if (active) request?.controller()?.also { it.registerCallback(playbackCallback) } else null
    }

    /** Reads the sessions again, starting to follow them on the first call. */
    fun refresh() {
        try {
            if (!started) {
                manager.addOnActiveSessionsChangedListener(this, component)
                started = true
            }
            onActiveSessionsChanged(manager.getActiveSessions(component))
        } catch (e: SecurityException) {
            // no notification access
        }
    }

    override fun onActiveSessionsChanged(controllers: List<MediaController>?) {
        val session = if (!launcher.notificationAccess.isMediaPlayerEnabled) null
                else controllers?.firstOrNull { it.playbackState?.state == PlaybackState.STATE_PLAYING } ?: controllers?.firstOrNull()
        if (session?.sessionToken == request?.controller()?.sessionToken) return
        setListenerRequest(session?.let { CurrentSession(it, hostFor(it)) })
    }

    /** The reply input of the session app's notification, which gives the tile its artwork. */
    private fun hostFor(controller: MediaController) =
        launcher.notificationStore().notificationsFor(NotificationKey(controller.packageName, Process.myUserHandle()))
                .firstOrNull()?.replyInput ?: ReplyInput(null)
}
