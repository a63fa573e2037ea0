/*
 * Keeps the glance's weather up to date. A saved latitude and longitude is fetched from the
 * weather service on a background coroutine. The parsed result is held in cachedWeather, the raw
 * body is kept in preferences, and the glance is told to redraw after each change. Each fetch,
 * whether it succeeds or not, schedules the next one two hours later through setNextUpdate, whose
 * time is kept in preferences. A location is chosen by name through Geocoder and two dialogs, or
 * from the device, and every choice triggers an immediate refresh.
 */
package dralalio.launcher.weather

import android.app.Activity
import android.content.SharedPreferences
import android.location.Address
import android.location.Geocoder
import android.widget.EditText
import androidx.core.content.edit
import app.core.GlanceController
import app.core.PromptType
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.list.listItems
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationServices
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.util.LocationUtil
import dralalio.launcher.util.PackageUtils
import dralalio.launcher.util.ServerConnectionException
import java.io.IOException
import java.util.Locale
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONException
import org.json.JSONObject

/** The fetching part below is the weather controller's own. */
typealias WeatherProvider = WeatherController

/**
 * The weather of the glance, while it is on: fetched for the saved location from the weather
 * service with the account's token, cached for 12 hours and fetched again every 2 hours.
 */
class WeatherController(private val glance: GlanceController, private val launcher: LauncherContext) {
    /**
     * Runs one fetch cycle. calculateNewWeather is run through PackageUtils.retry, with
     * ServerConnectionRetryPredicate deciding on server connection failures. The next update is
     * scheduled two hours from now whether or not data arrived, so a fetch finishing at 10:00 sets
     * the next one for 12:00.
     */
    private suspend fun connectToServer(location: WeatherLocation) {
        val data = PackageUtils.retry(10, 2000L, 600000L, ServerConnectionRetryPredicate()) { _: Int ->
            calculateNewWeather(location)
        }

        PackageUtils.reset()

        val now = System.currentTimeMillis()
        setNextUpdate(now + 2 * 3600 * 1000L)

        if (data != null) {
            saveWeather(data)
        } else {
            // Without fresh data, drop the cached weather once it is older than 12 hours
            val weather = cachedWeather
            // Example: weather cached at 08:00 survives a failed fetch at 18:00 but is dropped by
            // one at 20:01, and the glance is then notified with nothing to show.
            if (weather != null && now > weather.timestamp + 12 * 3600 * 1000L) {
                saveWeather(null)
            }
        }
    }

    /**
     * Returns null without sending a request when the account has no token, which connectToServer
     * treats as no fresh data.
     */
    private suspend fun calculateNewWeather(location: WeatherLocation): WeatherData? {
        val token = account.client.token ?: return null

        val request = Request.Builder().apply {
            url("https://weather-service.example/api/weather?lat=${location.latitude}&long=${location.longitude}&lang=en")

            header("Authorization", "Bearer $token")
        }.build()

        // The raw body is stored only when it parses, so the next start can rebuild cachedWeather
        // from it with the same parser; the result is stamped with the current time.
        return account.client.execute(request) { body ->
            parseWeather(body, System.currentTimeMillis()).also { data ->
                if (data != null) {
                    cacheWeather(body)
                }
            }
        }
    }

    // Only server connection failures decide on a retry; any other exception is rethrown
    private class ServerConnectionRetryPredicate : (Exception) -> Boolean {
        override fun invoke(e: Exception): Boolean {
            return if (e is ServerConnectionException) e.isRetryable else throw e
        }
    }

    /**
     * Serves as the list's selection callback: it closes the address dialog and saves the address
     * at the tapped index, from the same list the items were built from.
     */
    private class AddressSelectedAction(private val dialog: MaterialDialog, private val controller: WeatherProvider, private val addresses: List<Address>) : (MaterialDialog, Int, CharSequence) -> Unit {
        override fun invoke(listDialog: MaterialDialog, index: Int, text: CharSequence) {
            dialog.dismiss()
            controller.selectAddress(addresses[index])
        }
    }

    /**
     * Bound to the address dialog's negative button: it closes the dialog and switches to the
     * device location instead of a named place.
     */
    private class DismissDialogAction(private val dialog: MaterialDialog, private val controller: WeatherProvider, private val activity: Activity) : (MaterialDialog) -> Unit {
        override fun invoke(listDialog: MaterialDialog) {
            dialog.dismiss()
            controller.requestLocation(activity)
        }
    }

    class WeatherLocation(val latitude: Double, val longitude: Double)

    /** One answer of the weather service; temperature in degrees Celsius. */
    class WeatherData(val timestamp: Long, val temperature: Double, val summary: String?)

    /** What the glance shows: the temperature in the chosen units. */
    data class WeatherInfo(val temperature: String, val summary: String?)

    private val prefs = launcher.preferences
    private val account = WeatherAccount(launcher)
    /**
     * Rebuilt at construction from the stored body and its store time, so cached weather shows
     * before the first fetch; a missing or malformed body leaves it null.
     */
    private var cachedWeather: WeatherData? = prefs.getString(KEY_CACHE, null)?.let { parseWeather(it, prefs.getLong(KEY_CACHE_TIME, 0L)) }
    private var updateJob: Job? = null
    private var fetchJob: Job? = null

    /**
     * Runs after the fields above are set. A next-update time that has passed, or the default 0 on
     * a first start, makes the delay non-positive, so refresh runs at once.
     */
    init {
        setNextUpdate(prefs.getLong(KEY_NEXT_UPDATE, 0L))
    }

    fun info() = cachedWeather?.let { WeatherInfo(formatTemperature(it.temperature), it.summary) }

    /**
     * Example: 20.4 °C shows as 20°C, or in Fahrenheit 20.4 * 9 / 5 + 32 = 68.72, shown as 69°F.
     */
    private fun formatTemperature(celsius: Double) =
            if (isMetric(prefs)) "${celsius.roundToInt()}°C" else "${(celsius * 9 / 5 + 32).roundToInt()}°F"

    /** Fetches the weather for the saved location now. */
    fun refresh() {
        // Does nothing without a saved location. Any earlier fetch still running is cancelled
        // before the new one starts.
        val location = savedLocation(prefs) ?: return
        fetchJob?.cancel()
        fetchJob = launcher.launch(Dispatchers.IO) { connectToServer(location) }
    }

    /** Drops the weather shown. */
    fun clear() = saveWeather(null)

    /**
     * Cancels the scheduled update and any running fetch; nothing is scheduled again until refresh
     * runs.
     */
    fun stop() {
        updateJob?.cancel()
        fetchJob?.cancel()
    }

    /**
     * Persists the time so it survives restarts, then replaces any pending timer with one that
     * calls refresh when the time is reached.
     */
    private fun setNextUpdate(time: Long) {
        prefs.edit { putLong(KEY_NEXT_UPDATE, time) }
        updateJob?.cancel()
        updateJob = launcher.launch {
            delay(time - System.currentTimeMillis())
            refresh()
        }
    }

    /**
     * Non-null data is not written here, because calculateNewWeather already stored its body. Null
     * removes only the body, not its store time. The glance is notified either way.
     */
    private fun saveWeather(data: WeatherData?) {
        cachedWeather = data
        if (data == null) prefs.edit { remove(KEY_CACHE) }
        launcher.launch { glance.notifyGlanceChanged() }
    }

    private fun cacheWeather(body: String) {
        prefs.edit { putString(KEY_CACHE, body).putLong(KEY_CACHE_TIME, System.currentTimeMillis()) }
    }

    /**
     * A body without a numeric temperature yields null, and an absent or empty summary becomes
     * null.
     */
    private fun parseWeather(body: String, timestamp: Long): WeatherData? = try {
        JSONObject(body).run { WeatherData(timestamp, getDouble("temperature"), optString("summary").ifEmpty { null }) }
    } catch (e: JSONException) {
        null
    }

    /** Asks for a place by name and offers the addresses found for it. */
    fun openLocationChooser(activity: Activity) {
        // The typed name is read only when OK is pressed; cancel closes the dialog without
        // searching.
        val input = EditText(activity)
        MaterialDialog(activity).show {
            title(R.string.pref_weather_location)
            customView(view = input)
            positiveButton(android.R.string.ok) { findAddresses(activity, input.text.toString()) }
            negativeButton(android.R.string.cancel)
        }
    }

    /**
     * Geocoding runs on the IO dispatcher and asks for at most 5 matches; an IOException counts as
     * no match. With no match, the name dialog opens again. Otherwise each address is listed by
     * its first address line, or by the typed name when that line is missing.
     */
    private fun findAddresses(activity: Activity, name: String) {
        launcher.launch {
            val addresses = withContext(Dispatchers.IO) {
                try {
                    Geocoder(activity).getFromLocationName(name, 5)
                } catch (e: IOException) {
                    null
                }
            }.orEmpty()
            if (addresses.isEmpty()) return@launch openLocationChooser(activity)
            val dialog = MaterialDialog(activity)
            dialog.title(R.string.pref_weather_location)
            dialog.listItems(items = addresses.map { it.getAddressLine(0) ?: name }, selection = AddressSelectedAction(dialog, this@WeatherController, addresses))
            dialog.negativeButton(R.string.weather_use_current_location, click = DismissDialogAction(dialog, this@WeatherController, activity))
            dialog.show()
        }
    }

    /**
     * The saved name falls back to the locality when the address has no first line.
     */
    private fun selectAddress(address: Address) =
            selectLocation(WeatherLocation(address.latitude, address.longitude), address.getAddressLine(0) ?: address.locality)

    /**
     * Coordinates are stored as strings and read back by savedLocation. The enter-location card is
     * refreshed, and a fetch starts at once.
     */
    private fun selectLocation(location: WeatherLocation, name: String?) {
        prefs.edit {
            putString(KEY_LATITUDE, location.latitude.toString())
            putString(KEY_LONGITUDE, location.longitude.toString())
            putString(KEY_LOCATION_NAME, name)
        }
        launcher.notificationAccess().cardManager()?.refreshCard(PromptType.ENTER_LOCATION)
        refresh()
    }

    /** The device's location: asks for the permission first (5400), or for location settings (5403). */
    private fun requestLocation(activity: Activity) {
        // Without permission it only asks and returns; onPermissionResult calls this again once
        // permission is granted. A resolvable settings problem launches its resolution and selects
        // nothing yet, and onSettingsResult retries. A timeout ends the attempt with nothing
        // selected.
        if (!LocationUtil.hasLocationPermission(activity)) return LocationUtil.requestLocationPermission(activity)
        launcher.launch {
            val location = try {
                LocationUtil.getCurrentLocationWithRequest(LocationServices.getFusedLocationProviderClient(activity), LocationUtil.createLocationRequest())
            } catch (e: ResolvableApiException) {
                e.startResolutionForResult(activity, 5403)
                null
            } catch (e: TimeoutCancellationException) {
                null
            }
            // A device location is saved with no name, so getSummary falls back to its
            // coordinates.
            location?.let { selectLocation(WeatherLocation(it.latitude, it.longitude), null) }
        }
    }

    /**
     * A denied permission falls back to choosing a place by name.
     */
    fun onPermissionResult(activity: Activity, granted: Boolean) {
        if (granted) requestLocation(activity) else openLocationChooser(activity)
    }

    fun onSettingsResult(activity: Activity) = requestLocation(activity)

    companion object {
        private const val KEY_CACHE = "dralalio.launcher.key.WEATHER_CACHE"
        private const val KEY_CACHE_TIME = "dralalio.launcher.key.WEATHER_CACHE_TIME"
        private const val KEY_NEXT_UPDATE = "dralalio.launcher.key.WEATHER_NEXT_UPDATE"
        private const val KEY_LATITUDE = "dralalio.launcher.key.WEATHER_LATITUDE"
        private const val KEY_LONGITUDE = "dralalio.launcher.key.WEATHER_LONGITUDE"
        private const val KEY_LOCATION_NAME = "dralalio.launcher.key.WEATHER_LOCATION_NAME"

        /** Metric unless chosen otherwise or the locale's country uses Fahrenheit. */
        fun isMetric(prefs: SharedPreferences) =
                prefs.getBoolean("dralalio.launcher.key.USE_METRIC_UNITS", Locale.getDefault().country !in setOf("US", "LR", "MM"))

        // True only when the glance has a weather controller but no parseable location is saved.
        fun isLocationRequired(launcher: LauncherContext) =
                launcher.glanceController.weatherController != null && savedLocation(launcher.preferences) == null

        /** The weather location setting's summary. */
        fun getSummary(launcher: LauncherContext): CharSequence = launcher.preferences.getString(KEY_LOCATION_NAME, null)
                ?: savedLocation(launcher.preferences)?.let { "${it.latitude}, ${it.longitude}" }
                ?: launcher.context.getString(R.string.weather_enter_location)

        // Removes only the location; the cached weather and the update schedule stay.
        fun clearLocation(prefs: SharedPreferences) = prefs.edit { remove(KEY_LATITUDE).remove(KEY_LONGITUDE).remove(KEY_LOCATION_NAME) }

        // Both coordinates must be present and parse as numbers; otherwise there is no location.
        private fun savedLocation(prefs: SharedPreferences): WeatherLocation? {
            val latitude = prefs.getString(KEY_LATITUDE, null)?.toDoubleOrNull() ?: return null
            val longitude = prefs.getString(KEY_LONGITUDE, null)?.toDoubleOrNull() ?: return null
            return WeatherLocation(latitude, longitude)
        }
    }
}
