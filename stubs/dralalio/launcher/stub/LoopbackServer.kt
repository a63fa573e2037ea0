// Shared part of the server stand-ins in this folder (posts, purchase backend, weather), which stand
// for servers not reachable from here: a tiny HTTP/1.1 server on loopback that reads each request's
// target, headers and body and writes the answer its stand-in gives.
package dralalio.launcher.stub

import java.net.InetAddress
import java.net.ServerSocket
import kotlin.concurrent.thread

class LoopbackServer(name: String, private val answer: (target: String, headers: Map<String, String>) -> Response) {
    class Response(val status: String, val body: String = "", val type: String? = null)

    private val socket = ServerSocket(0, 8, InetAddress.getLoopbackAddress())

    val port get() = socket.localPort

    init {
        thread(isDaemon = true, name = name) {
            while (!socket.isClosed) {
                val client = try { socket.accept() } catch (e: Exception) { break }
                client.use {
                    val input = it.getInputStream().bufferedReader()
                    val target = input.readLine()?.split(" ")?.getOrNull(1) ?: "/"
                    // Header names are matched without case; the body is read and dropped.
                    val headers = HashMap<String, String>()
                    while (true) {
                        val line = input.readLine() ?: break
                        if (line.isEmpty()) break
                        headers[line.substringBefore(':').trim().lowercase()] = line.substringAfter(':').trim()
                    }
                    repeat(headers["content-length"]?.toIntOrNull() ?: 0) { input.read() }
                    val response = answer(target, headers)
                    val type = response.type?.let { t -> "Content-Type: $t\r\n" } ?: ""
                    it.getOutputStream().write(("HTTP/1.1 ${response.status}\r\n${type}Content-Length: ${response.body.toByteArray().size}\r\n" +
                            "Connection: close\r\n\r\n${response.body}").toByteArray())
                }
            }
        }
    }
}
