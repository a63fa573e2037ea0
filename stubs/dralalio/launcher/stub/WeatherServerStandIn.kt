// Stand-in for the weather service the launcher's weather controller asks, which is not reachable
// from here: a tiny HTTP server on loopback. It answers GET /api/weather?lat=..&long=.. with a
// bearer token by a temperature worked out from the latitude and longitude, and 401 without a
// token. The program starts it only when the setting WEATHER_SERVER_URL says "loopback"; tests may
// start it themselves.
package dralalio.launcher.stub

import java.net.InetAddress
import java.net.ServerSocket
import java.net.URI
import kotlin.concurrent.thread
import kotlin.math.abs

object WeatherServerStandIn {
    private var server: ServerSocket? = null

    /** Starts the server once; returns its address. */
    @Synchronized
    fun start(): String {
        val socket = server ?: ServerSocket(0, 8, InetAddress.getLoopbackAddress()).also { s ->
            server = s
            thread(isDaemon = true, name = "weather-server-stand-in") {
                while (!s.isClosed) {
                    val client = try { s.accept() } catch (e: Exception) { break }
                    client.use {
                        val input = it.getInputStream().bufferedReader()
                        val target = input.readLine()?.split(" ")?.getOrNull(1) ?: "/"
                        var authorized = false
                        while (true) {
                            val line = input.readLine() ?: break
                            if (line.isEmpty()) break
                            if (line.startsWith("Authorization: Bearer ", true) && line.length > 22) authorized = true
                        }
                        val query = (URI(target).rawQuery ?: "").split("&").associate { p -> p.substringBefore("=") to p.substringAfter("=") }
                        val lat = query["lat"]?.toDoubleOrNull()
                        val lon = query["long"]?.toDoubleOrNull()
                        val response = when {
                            !authorized -> "HTTP/1.1 401 Unauthorized\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
                            lat == null || lon == null -> "HTTP/1.1 400 Bad Request\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
                            else -> {
                                // Warmer towards the equator, a little warmer eastwards.
                                val temperature = Math.round((30 - abs(lat) * 0.5 + lon * 0.02) * 10) / 10.0
                                val body = "{\"latitude\":$lat,\"longitude\":$lon,\"temperature\":$temperature,\"summary\":\"${if (lon >= 0) "Clear" else "Cloudy"}\"}"
                                "HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: ${body.toByteArray().size}\r\nConnection: close\r\n\r\n$body"
                            }
                        }
                        it.getOutputStream().write(response.toByteArray())
                    }
                }
            }
        }
        return "http://127.0.0.1:${socket.localPort}"
    }
}
