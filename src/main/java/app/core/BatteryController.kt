/*
 * Tracks the battery level and charging state for the glance. Registering in init returns the
 * sticky battery intent, which is read at once. Each later broadcast goes through update, which
 * turns level and scale into a percent and formats it for the locale. The glance is notified only
 * when that info changes. stop unregisters the receiver.
 */
package app.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import java.text.NumberFormat
import java.util.Locale

/**
 * The battery of the glance: level and charging, from the sticky battery broadcast, while the
 * battery is shown.
 */
class BatteryController(private val glance: GlanceController, private val locale: Locale, private val context: Context) {

    /** Level in percent, and the text the glance shows for it. */
    data class BatteryInfo(val level: Int, val isCharging: Boolean, val text: String)

    /**
     * Stays null until an intent with a valid level and scale has been read.
     */
    private var info: BatteryInfo? = null

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            update(intent)
        }
    }

    init {
        // registerReceiver returns the current sticky intent, or null if there is none, so info is
        // filled at construction when the system has a value.
        context.registerReceiver(receiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))?.let { update(it) }
    }

    fun info() = info

    private fun update(intent: Intent) {
        val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100)
        // A missing level extra gives -1 and the intent is ignored. A scale of 0 would divide by
        // zero below.
        if (level < 0 || scale <= 0) return
        val status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
        // A full battery counts as charging.
        val charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL
        // Integer division truncates: level 45 with scale 50 gives 90, and level 1 with scale 3
        // gives 33.
        val percent = level * 100 / scale
        // The percent formatter multiplies by 100, so 90 is passed as 0.9 and shows as "90%" in an
        // English locale.
        val newInfo = BatteryInfo(percent, charging, NumberFormat.getPercentInstance(locale).format(percent / 100.0))
        // Data-class equality compares level, charging and text, so repeated broadcasts with the
        // same values do not notify the glance.
        if (newInfo == info) return
        info = newInfo
        glance.notifyGlanceChanged()
    }

    fun stop() {
        context.unregisterReceiver(receiver)
    }
}
