package dralalio.launcher.weather

import android.app.Activity
import android.location.Address
import com.afollestad.materialdialogs.MaterialDialog
import dralalio.launcher.util.PackageUtils
import dralalio.launcher.util.ServerConnectionException
import okhttp3.Request

class WeatherProvider {
    private suspend fun connectToServer(location: WeatherLocation) {
        val data = PackageUtils.retry(10, 2000L, 600000L, ServerConnectionRetryPredicate()) { _: Int ->
            calculateNewWeather(location)
        }

        PackageUtils.reset()

        val now = System.currentTimeMillis()
        // The next update is set two hours ahead (7,200,000 ms) whether or not the fetch returned
        // data.
        setNextUpdate(now + 2 * 3600 * 1000L)

        if (data != null) {
            saveWeather(data)
        } else {
            // Without fresh data, drop the cached weather once it is older than 12 hours
            val weather = cachedWeather
            if (weather != null && now > weather.timestamp + 12 * 3600 * 1000L) {
                saveWeather(null)
            }
        }
    }

    private suspend fun calculateNewWeather(location: WeatherLocation): WeatherData? {
        // Without a token no request is sent, and the null result falls through to the stale-cache
        // check.
        val token = account.client.token ?: return null

        val request = Request.Builder().apply {
            url("https://weather-service.example/api/weather?lat=${location.latitude}&long=${location.longitude}&lang=en")

            header("Authorization", "Bearer $token")
        }.build()

        return account.client.execute(request) { body ->
            parseWeather(body, System.currentTimeMillis()).also { data ->
                if (data != null) {
                    // Only a body that parses is cached, so an unparseable response never replaces
                    // the stored body.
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

    private class AddressSelectedAction(private val dialog: MaterialDialog, private val controller: WeatherProvider, private val addresses: List<Address>) : (MaterialDialog, Int, CharSequence) -> Unit {
        override fun invoke(parameter1: MaterialDialog, parameter2: Int, parameter3: CharSequence) {
            dialog.dismiss()
            // The selected position indexes the address list that fills the dialog.
            controller.selectAddress(addresses[parameter2])
        }
    }

    private class DismissDialogAction(private val dialog: MaterialDialog, private val controller: WeatherProvider, private val activity: Activity) : (MaterialDialog) -> Unit {
        override fun invoke(p1: MaterialDialog) {
            dialog.dismiss()
            // Dismissing the list asks for a location again.
            controller.requestLocation(activity)
        }
    }
}
