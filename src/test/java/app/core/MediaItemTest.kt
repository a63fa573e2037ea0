package app.core

import android.content.ComponentName
import android.media.MediaMetadata
import android.media.session.MediaController
import android.media.session.MediaSession
import android.media.session.MediaSessionManager
import android.media.session.PlaybackState
import android.provider.Settings
import dralalio.launcher.R
import dralalio.launcher.Start
import dralalio.launcher.notification.NotificationListener
import dralalio.launcher.rowWith
import dralalio.launcher.settle
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MediaItemTest {

    @Test
    fun playingSessionShowsTheMediaTileWithItsTitle() {
        val home = Start.openHome()

        // The device: a music app plays; the launcher has notification access.
        val session = MediaSession(home, "player")
        session.isActive = true
        val controller = MediaController(home, session.sessionToken)
        shadowOf(controller).setPackageName("com.example.notes")
        shadowOf(controller).setPlaybackState(PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, 0, 1f)
                .setActions(PlaybackState.ACTION_PLAY_PAUSE).build())
        shadowOf(controller).setMetadata(MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, "Blue Song").build())
        shadowOf(home.getSystemService(MediaSessionManager::class.java)).addController(controller)
        Settings.Secure.putString(home.contentResolver, "enabled_notification_listeners",
                ComponentName(home, NotificationListener::class.java).flattenToString())
        Robolectric.setupService(NotificationListener::class.java).onListenerConnected()
        settle(3) { home.rowWith("Blue Song") != null }

        // Robolectric's session token does not carry transport calls to the session, so only the tile is checked.
        val tile = home.rowWith("Blue Song")!!
        assertEquals(android.view.View.VISIBLE, tile.findViewById<android.view.View>(R.id.action_play).visibility)
    }
}
