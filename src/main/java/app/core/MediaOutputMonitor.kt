/*
 * Shows media-app suggestions on the home screen while premium is enabled, the suggestion feed is
 * non-empty, and a headset or Bluetooth A2DP output is connected or the media-suggestion feature
 * flag is on. Purchase and event-bus callbacks run refreshSuggestions, which recomputes
 * availability and registers or unregisters a broadcast receiver. The receiver and
 * refreshDeviceState update the output flags, and each change goes through updateActive, which
 * hands the feed's items to the presenter. suggestions and createSuggestionItem expose items only
 * while active.
 */
package app.core

import android.annotation.TargetApi
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.savesystem.AppEntityFactory.CategoryIndex
import dralalio.launcher.util.FeatureFlags
import dralalio.launcher.util.SdkVersions
import dralalio.launcher.util.SwitchCaseException
import dralalio.launcher.util.logError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MediaOutputMonitor(
    launcher: LauncherContext,
    presenter: HomePresenter
): HomeTileSource(launcher, presenter), PurchaseModel.PurchaseStateListener,
        HomeSearchTrigger.SearchCallback {
    private val suggestionsSource: FeedData =
            launcher.feeds.mediaApps()
    /**
     * Null below Marshmallow, where refreshDeviceState skips the device query and reports no
     * outputs.
     */
    private val audioManager: AudioManager? = if (SdkVersions.isMarshmallowOrLater) {
        launcher.context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
    } else {
        null
    }

    /**
     * True while suggestions are shown. Only updateActive changes it.
     */
    private var active: Boolean = false
    /**
     * Result of the last availability check, so receiver start and stop happen only when it
     * changes.
     */
    private var suggestionsAvailable: Boolean = false
    /**
     * Pairs registerReceiver with unregisterReceiver, so the receiver is never registered twice or
     * unregistered while not registered.
     */
    private var receiverRegistered: Boolean = false

    /**
     * When true, available suggestions become active even with no headset or Bluetooth output.
     */
    private var hasMediaSuggestions: Boolean = FeatureFlags.mediaSuggestionsEnabled
    private var headsetPlugged: Boolean = false
    private var bluetoothConnected: Boolean = false

    private val stateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                AudioManager.ACTION_HEADSET_PLUG -> {
                    // 0 means unplugged and 1 means plugged. A missing extra defaults to -1 and is
                    // logged as an unexpected case.
                    when (val state = intent.getIntExtra("state", -1)) {
                        0 -> setHeadsetPlugged(false)
                        1 -> setHeadsetPlugged(true)
                        else -> SwitchCaseException(state).logError()
                    }
                }
                BluetoothAdapter.ACTION_STATE_CHANGED -> {
                    // Only the adapter turning off clears the flag. A missing extra defaults to
                    // STATE_ON and changes nothing, and a connection is reported by the A2DP
                    // branch below.
                    if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                                    BluetoothAdapter.STATE_ON) == BluetoothAdapter.STATE_OFF) {
                        setBluetoothConnected(false)
                    }
                }
                "android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED" -> {
                    // Any state other than connected, such as connecting or disconnecting, counts
                    // as not connected.
                    val state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE,
                            BluetoothProfile.STATE_DISCONNECTED)
                    setBluetoothConnected(state == BluetoothProfile.STATE_CONNECTED)
                }
                else -> SwitchCaseException(intent.action).logError()
            }
        }
    }

    override val suggestions: List<FeedItem>
        get() = if (active) {
            suggestionsSource.items
        } else {
            emptyItems()
        }

    init {
        launcher.purchaseStore.addStateListener(this)
        launcher.eventBus.addListener(this)
    }

    override fun createSuggestionItem(item: FeedItem): AppItem2? {
        if (active) {
            // The item's position in the feed becomes its index. An item that is not in the feed
            // yields null.
            val index = suggestionsSource.items.indexOf(item)
            if (index >= 0) {
                return MusicSuggestionItem(
                        launcher,
                        Alignment.MUSIC,
                        index,
                        R.drawable.ic_outline_music_note_on_wallpaper_24px,
                        item
                )
            }
        }
        return null
    }

    /**
     * Only state 1 triggers a refresh. Every other value is ignored.
     */
    fun onStateChanged(state: Int) {
        when (state) {
            1 -> {
                refreshSuggestions()
            }
        }
    }

    override fun onMediaChanged(state: PurchaseModel.PurchaseState) {
        refreshSuggestions()
    }

    /**
     * The delay is ignored. startReceiver declines on its own when suggestions are unavailable or
     * the receiver is already registered.
     */
    override fun onTrigger(delay: Long) {
        startReceiver()
    }

    override fun onCancel() {
        stopReceiver()
    }

    fun refreshSuggestionsNow() {
        refreshSuggestions()
    }

    private fun refreshSuggestions() {
        val prefs = launcher.preferences
        // Runs only for premium users and only while the preference is unset. The flag is written
        // before the background work starts, so later calls skip this branch.
        if (!prefs.getBoolean("dralalio.launcher.key.MEDIA_SUGGESTIONS_SET", false) &&
                launcher.purchaseStore.status.isPremiumEnabled) {
            val editor = launcher.preferences.edit()
            editor.putBoolean("dralalio.launcher.key.MEDIA_SUGGESTIONS_SET", true)
            editor.apply()
            // One-time preset: the highest-positioned record of type 10 becomes the suggestion.
            // The app table is read off the main thread.
            launcher.launch(Dispatchers.IO) {
                // The safe cast drops entries that are not AppItem, and only entries in the
                // ODX_MUSIC category are kept.
                val items = launcher.appRepository.current.apps
                        .filter { (it as? AppItem)?.category() == CategoryIndex.ODX_MUSIC.toLong() }
                val record = items.maxByOrNull { it.position }
                // Without a match the feed stays as it is. With a match, the feed is replaced on
                // the main thread and refreshSuggestions runs again, now past the preset and with
                // a non-empty feed.
                if (record != null) withContext(Dispatchers.Main) {
                    suggestionsSource.replaceAll(listOf(record))
                    refreshSuggestions()
                }
            }
        }
        // A non-empty feed with premium gives true. An empty feed or no premium gives false.
        val available = suggestionsSource.items.isNotEmpty() && launcher.purchaseStore.status.isPremiumEnabled
        // Leaves the receiver and active state alone unless availability actually changed.
        if (suggestionsAvailable == available) {
            return
        }
        suggestionsAvailable = available
        // Becoming available registers the receiver, whose device read may reach updateActive.
        // Becoming unavailable calls updateActive directly so the suggestions are hidden.
        if (available) {
            startReceiver()
        } else {
            stopReceiver()
            updateActive()
        }
    }

    private fun startReceiver() {
        if (receiverRegistered || !suggestionsAvailable) {
            return
        }
        // Read first, so the flags start from the outputs connected at registration time instead
        // of waiting for the next broadcast.
        refreshDeviceState()
        val filter = IntentFilter().apply {
            addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
            addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED")
            addAction(AudioManager.ACTION_HEADSET_PLUG)
        }
        launcher.context.registerReceiver(stateReceiver, filter)
        receiverRegistered = true
    }

    private fun stopReceiver() {
        if (!receiverRegistered) {
            return
        }
        launcher.context.unregisterReceiver(stateReceiver)
        receiverRegistered = false
    }

    @TargetApi(Build.VERSION_CODES.M)
    private fun refreshDeviceState() {
        // Reads which audio outputs are connected right now.
        var newHeadsetPlugged = false
        var newBluetoothConnected = false
        // Both flags start false, so below Marshmallow or with no device list both are cleared.
        if (SdkVersions.isMarshmallowOrLater && audioManager != null) {
            val devices: Array<AudioDeviceInfo>? = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)
            if (devices != null) {
                for (device in devices) {
                    // Matches only set flags. A wired headset plus an A2DP speaker sets both to
                    // true.
                    when (device.type) {
                        AudioDeviceInfo.TYPE_WIRED_HEADSET,
                        AudioDeviceInfo.TYPE_WIRED_HEADPHONES -> newHeadsetPlugged = true
                        AudioDeviceInfo.TYPE_BLUETOOTH_A2DP -> newBluetoothConnected = true
                    }
                }
            }
        }
        setHeadsetPlugged(newHeadsetPlugged)
        setBluetoothConnected(newBluetoothConnected)

        // The setters call updateActive only on a change, so with the feature flag on it is called
        // here even when neither flag changed.
        if (hasMediaSuggestions) {
            updateActive()
        }
    }

    /**
     * Returns early for a repeated value, so a duplicate broadcast does not re-run updateActive.
     */
    private fun setHeadsetPlugged(plugged: Boolean) {
        if (plugged == headsetPlugged) {
            return
        }
        headsetPlugged = plugged
        updateActive()
    }

    private fun setBluetoothConnected(connected: Boolean) {
        if (connected == bluetoothConnected) {
            return
        }
        bluetoothConnected = connected
        updateActive()
    }

    private fun updateActive() {
        // Available with only a headset gives true. Available with no outputs and the flag off
        // gives false. Unavailable always gives false.
        val newActive = suggestionsAvailable && (bluetoothConnected || headsetPlugged || hasMediaSuggestions)
        if (active == newActive) {
            return
        }
        active = newActive
        if (newActive) {
            val prefs = launcher.preferences
            // The tutorial card is refreshed on each activation while this preference is true, and
            // it defaults to true.
            if (prefs.getBoolean("dralalio.launcher.key.SHOW_MEDIA_TUTORIAL", true)) {
                presenter.getHeaderView().refreshCard(PromptType.MEDIA_EXPLANATION)
            }
        }
        // Runs on both activation and deactivation and passes the feed's current items either way.
        presenter.addItems(suggestionsSource.items)
    }
}
