/*
 * Keeps the weather and battery controllers in step with the pro purchase state and three
 * preference keys. It creates or stops each one only when its desired state changes. Every change
 * rebuilds the glanceInfo snapshot from both controllers and then notifies the listeners. The init
 * block registers with both sources, so later purchase or preference changes flow through
 * updateControllers.
 */
package app.core

import android.content.SharedPreferences
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.weather.WeatherController

class GlanceController(private val host: LauncherContext) : PurchaseModel.PurchaseStateListener, SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Non-null only while weather is both enabled and allowed.
     */
    var weatherController: WeatherController? = null
        private set
    private var batteryController: BatteryController? = null
    var glanceInfo: GlanceInfo = GlanceInfo(null, null)
        private set
    private val listeners: MutableList<GlanceListener> = ArrayList()

    /**
     * Property initializers above run before this block, so listeners already exists when
     * updateControllers may notify.
     */
    init {
        host.purchaseModel.addStateListener(this)
        updateControllers()
        host.preferences.registerOnSharedPreferenceChangeListener(this)
    }

    override fun setPurchaseState(state: PurchaseModel.PurchaseState) {
        updateControllers()
    }

    fun addListener(listener: GlanceListener) {
        listeners.add(listener)
    }

    fun updateControllers() {
        // Example: a user without pro but with WEATHER_ALLOW_LEGACY set to true is allowed, so the
        // two feature preferences decide alone.
        val allowQueries = host.purchaseModel.state.isPro || host.preferences.getBoolean("dralalio.launcher.key.WEATHER_ALLOW_LEGACY", false)
        val preferences = host.preferences
        var changed = false
        // Both features are forced off without pro or the legacy weather allowance, even if their
        // preferences are true.
        val weatherEnabled = preferences.getBoolean("dralalio.launcher.key.WEATHER_ENABLED", false) && allowQueries
        val showBattery = preferences.getBoolean("dralalio.launcher.key.SHOW_BATTERY", false) && allowQueries
        // Acts only on a transition between wanted and present, so repeated calls in the same
        // state keep the existing controllers.
        if (weatherEnabled != (weatherController != null)) {
            // Turning weather off stops the old controller and then clears the field to null.
            weatherController = if (weatherEnabled) WeatherController(this, host) else weatherController?.stop().let { null }
            changed = true
        }
        if (showBattery != (batteryController != null)) {
            batteryController = if (showBattery) BatteryController(this, host.locale, host.context) else batteryController?.stop().let { null }
            changed = true
        }
        if (changed) {
            notifyGlanceChanged()
        }
    }

    override fun onSharedPreferenceChanged(preferences: SharedPreferences, s: String?) {
        // Only these three keys trigger re-evaluation, and the units a redraw of the glance. Any
        // other key, including a null one, is ignored.
        if (s == "dralalio.launcher.key.WEATHER_ENABLED" ||
            s == "dralalio.launcher.key.WEATHER_ALLOW_LEGACY" ||
            s == "dralalio.launcher.key.SHOW_BATTERY") {
            updateControllers()
        }
        if (s == "dralalio.launcher.key.USE_METRIC_UNITS") notifyGlanceChanged()
    }

    /** Forgets the weather location (typed command "clearlocation"); hands out the weather controller, if weather is on. */
    fun clearLocation(): WeatherController? {
        WeatherController.clearLocation(host.preferences)
        return weatherController
    }

    fun refreshWeather() {
        weatherController?.refresh()
    }

    fun notifyGlanceChanged() {
        val weatherController = weatherController
        val batteryController = batteryController
        // The snapshot is replaced before listeners run, so they read the new values.
        glanceInfo = GlanceInfo(weatherController?.info(), batteryController?.info())
        // The location prompt card is refreshed on every change; if there is no card manager, this
        // step is skipped.
        host.notificationAccess().cardManager()?.refreshCard(PromptType.ENTER_LOCATION)
        for (listener in listeners) {
            listener.onGlanceChanged()
        }
    }

    interface GlanceListener {
        fun onGlanceChanged()
    }

    class GlanceInfo(val weather: WeatherController.WeatherInfo?, val battery: BatteryController.BatteryInfo?) {
        override fun equals(other: Any?): Boolean {
            return this === other || other is GlanceInfo && weather == other.weather && battery == other.battery
        }

        override fun hashCode(): Int {
            var result = weather?.hashCode() ?: 0
            // Combines both hashes with the usual 31 multiplier, and a null part counts as 0.
            result = 31 * result + (battery?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "AtAGlanceInfo(weather=$weather, battery=$battery)"
        }
    }
}
