// Stand-in for the weather service the launcher's weather controller asks, which is not reachable
// from here: a tiny HTTP server on loopback. It answers GET /api/weather?lat=..&long=.. with a
// bearer token by a temperature worked out from the latitude and longitude, and 401 without a
// token. The program starts it only when the setting WEATHER_SERVER_URL says "loopback"; tests may
// start it themselves.
package dralalio.launcher.stub

import java.net.URI
import kotlin.math.abs

object WeatherServerStandIn {
    private var server: LoopbackServer? = null

    /** Starts the server once; returns its address. */
    @Synchronized
    fun start(): String {
        val s = server ?: LoopbackServer("weather-server-stand-in") { target, headers ->
            val token = headers["authorization"].orEmpty()
            val authorized = token.startsWith("Bearer ", true) && token.length > 7
            val query = (URI(target).rawQuery ?: "").split("&").associate { p -> p.substringBefore("=") to p.substringAfter("=") }
            val lat = query["lat"]?.toDoubleOrNull()
            val lon = query["long"]?.toDoubleOrNull()
            when {
                !authorized -> LoopbackServer.Response("401 Unauthorized")
                lat == null || lon == null -> LoopbackServer.Response("400 Bad Request")
                else -> {
                    // Warmer towards the equator, a little warmer eastwards.
                    val temperature = Math.round((30 - abs(lat) * 0.5 + lon * 0.02) * 10) / 10.0
                    LoopbackServer.Response("200 OK", "{\"latitude\":$lat,\"longitude\":$lon,\"temperature\":$temperature,\"summary\":\"${if (lon >= 0) "Clear" else "Cloudy"}\"}", "application/json")
                }
            }
        }.also { server = it }
        return "http://127.0.0.1:${s.port}"
    }
}
