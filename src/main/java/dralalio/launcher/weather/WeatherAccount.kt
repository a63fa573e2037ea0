package dralalio.launcher.weather

import app.core.PurchaseDao
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.stub.WeatherServerStandIn
import dralalio.launcher.util.ServerConnectionException
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * The launcher's account at its backend, which exists once the pro purchase is verified: the
 * backend's answer to that verification (the purchase's JWT) is the token the weather service
 * takes.
 */
class WeatherAccount(private val launcher: LauncherContext) {
    val client = Client()

    inner class Client {
        private val http = OkHttpClient()

        /** The JWT of a verified purchase; null without one. Reads the database. */
        val token: String?
            get() = PurchaseDao(launcher.database).getItems().orEmpty().firstOrNull { it != null && it.isVisibleItem && it.category.isNotEmpty() }?.category

        /**
         * Sends the request and hands the answer's body to [block]. A failed connection or a
         * server error is a retryable ServerConnectionException, a refusal a final one.
         */
        suspend fun <T> execute(request: Request, block: (String) -> T): T = withContext(Dispatchers.IO) {
            val response = try {
                http.newCall(pointAtServer(request)).execute()
            } catch (e: IOException) {
                throw ServerConnectionException(true, e)
            }
            response.use {
                if (!it.isSuccessful) throw ServerConnectionException(it.code >= 500, null, "Weather service: HTTP ${it.code}")
                block(it.body!!.string())
            }
        }

        /**
         * The setting WEATHER_SERVER_URL points requests at another server (scheme, host and port);
         * its value "loopback" starts the local stand-in and points there.
         */
        private fun pointAtServer(request: Request): Request {
            val setting = launcher.preferences.getString("dralalio.launcher.key.WEATHER_SERVER_URL", null) ?: return request
            val server = (if (setting == "loopback") WeatherServerStandIn.start() else setting).toHttpUrl()
            val url = request.url.newBuilder().scheme(server.scheme).host(server.host).port(server.port).build()
            return request.newBuilder().url(url).build()
        }
    }
}
