/*
 * Checks the media features on home. The first test builds a playing media session and lists its
 * controller in the shadow MediaSessionManager. It then grants the launcher notification access,
 * connects NotificationListener, and expects a tile titled from the session's metadata whose
 * buttons reach the session's callback. The second installs a music app and stores a pro purchase.
 * It expects the music suggestion to follow wired and Bluetooth A2DP headphone broadcasts, and to
 * go when pro is cleared.
 */
package app.core

import android.bluetooth.BluetoothProfile
import android.content.ComponentName
import android.content.Intent
import android.media.AudioManager
import android.media.MediaMetadata
import android.media.session.MediaController
import android.media.session.MediaSession
import android.media.session.MediaSessionManager
import android.media.session.PlaybackState
import android.os.Binder
import android.os.Process
import android.provider.Settings
import dralalio.launcher.DeviceApps
import dralalio.launcher.R
import dralalio.launcher.Start
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.notification.NotificationListener
import dralalio.launcher.rowWith
import dralalio.launcher.settle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class MediaItemTest {

    @Test
    fun playingSessionShowsTheMediaTileWhosePlayPauseAndSkipReachTheSession() {
        val home = Start.openHome()

        // The device: a music app plays; the launcher has notification access.
        val calls = mutableListOf<String>()
        val session = MediaSession(home, "player")
        // Each callback records its action, so the order of the transport calls can be compared at
        // the end.
        session.setCallback(object : MediaSession.Callback() {
            override fun onPlay() { calls += "play" }
            override fun onPause() { calls += "pause" }
            override fun onSkipToNext() { calls += "next" }
        })
        session.isActive = true
        // The controller is built on the token from tokenReaching, so its transport calls arrive
        // at the callback above.
        val controller = MediaController(home, tokenReaching(session))
        shadowOf(controller).setPackageName("com.example.notes")
        // The state is playing and allows ACTION_PLAY_PAUSE, which is why the tile's play button
        // is expected to send pause.
        shadowOf(controller).setPlaybackState(PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, 0, 1f)
                .setActions(PlaybackState.ACTION_PLAY_PAUSE).build())
        shadowOf(controller).setMetadata(MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, "Blue Song").build())
        shadowOf(home.getSystemService(MediaSessionManager::class.java)).addController(controller)
        // enabled_notification_listeners holds the flattened component names that Android checks
        // for notification access.
        Settings.Secure.putString(home.contentResolver, "enabled_notification_listeners",
                ComponentName(home, NotificationListener::class.java).flattenToString())
        Robolectric.setupService(NotificationListener::class.java).onListenerConnected()
        settle(3) { home.rowWith("Blue Song") != null }

        // The tile's play/pause (the session plays, so it pauses) and skip reach the session.
        val tile = home.rowWith("Blue Song")!!
        tile.findViewById<android.view.View>(R.id.action_play).performClick()
        tile.findViewById<android.view.View>(R.id.action_skip_next).performClick()
        settle(1)
        assertEquals(listOf("pause", "next"), calls)
    }

    @Test
    fun musicSuggestionsShowWhileHeadphonesAreConnected() {
        val app = RuntimeEnvironment.getApplication()
        // The music app is installed before home opens, with a main intent in CATEGORY_APP_MUSIC.
        DeviceApps.install(app, DeviceApps.App("com.example.music", "Music", Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_MUSIC)))
        val home = Start.openHome()
        // Suggestions are a pro feature: a verified purchase stored.
        val launcher = LauncherApplication.from(home)
        thread { PurchaseDao(launcher.database).insertAll(listOf(ResourceItem("t", "pro", 1L, "o", "jwt-token", 0x03))) }.join()
        // Once the media apps are loaded, the music app is known but, with no headphones, not
        // shown.
        settle(3) { launcher.feeds.mediaApps().items.isNotEmpty() }
        assertFalse(Start.describe(home), "Music" in Start.labels(home))

        // The headset plug extra "state" is 1 when plugged in and 0 when unplugged.
        app.sendBroadcast(Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 1))
        settle(1)
        assertTrue(Start.describe(home), "Music" in Start.labels(home))
        app.sendBroadcast(Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 0))
        settle(1)
        assertFalse(Start.describe(home), "Music" in Start.labels(home))
        app.sendBroadcast(Intent("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED")
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED))
        settle(1)
        assertTrue(Start.describe(home), "Music" in Start.labels(home))
        // Pro cleared (as /clearpurchases does) with the headphones still connected: the suggestion goes.
        launcher.purchaseModel.clearPurchases()
        settle(3) { !launcher.purchaseStore.status.isPremiumEnabled }
        // Phone is checked so the assertion shows home is drawn and only Music is missing.
        assertTrue(Start.describe(home), "Phone" in Start.labels(home))
        assertFalse(Start.describe(home), "Music" in Start.labels(home))
    }

    /**
     * A token for the session as the system's session service hands it out: its controller's transport
     * calls (play, pause, next …) go to the session's callback (Robolectric's service drops them).
     */
    private fun tokenReaching(session: MediaSession): MediaSession.Token {
        // mCbStub is the session's private callback stub; reading it needs setAccessible and
        // throws if the framework lacks the field.
        val stub = MediaSession::class.java.getDeclaredField("mCbStub").apply { isAccessible = true }.get(session)
        val controllerInterface = Class.forName("android.media.session.ISessionController")
        val binder = Binder()
        // The proxy implements ISessionController. asBinder gives one fixed Binder, hashCode is a
        // constant 0, and equals compares identity. Any other call, such as pause, is forwarded to
        // the stub's three-parameter method with "on" prefixed, onPause, passing the call's first
        // argument plus this process's pid and uid. A call with no such method returns null.
        val service = Proxy.newProxyInstance(controllerInterface.classLoader, arrayOf(controllerInterface)) { proxy, method, args ->
            when (method.name) {
                "asBinder" -> binder
                "hashCode" -> 0
                "equals" -> proxy === args[0]
                else -> stub.javaClass.methods.firstOrNull { it.name == "on" + method.name.replaceFirstChar(Char::uppercase) && it.parameterCount == 3 }
                        ?.invoke(stub, args[0], Process.myPid(), Process.myUid())
            }
        }
        // The non-public Token(int, ISessionController) constructor wraps the proxy with this
        // process's uid.
        return MediaSession.Token::class.java.getConstructor(Int::class.java, controllerInterface).newInstance(Process.myUid(), service)
    }
}
