// Stand-in for the launcher's purchase verification backend, which is not reachable from here: a
// tiny HTTP server on loopback that refuses every purchase (403). The program starts it when the
// setting PURCHASE_BACKEND_URL is "loopback", its default; tests may start it themselves.
package dralalio.launcher.stub

import java.net.InetAddress
import java.net.ServerSocket
import kotlin.concurrent.thread

object PurchaseBackendStandIn {
    private var server: ServerSocket? = null

    /** Starts the server once; returns its address. */
    @Synchronized
    fun start(): String {
        val socket = server ?: ServerSocket(0, 8, InetAddress.getLoopbackAddress()).also { s ->
            server = s
            thread(isDaemon = true, name = "purchase-backend-stand-in") {
                while (!s.isClosed) {
                    val client = try { s.accept() } catch (e: Exception) { break }
                    client.use {
                        val input = it.getInputStream().bufferedReader()
                        var length = 0
                        while (true) {
                            val line = input.readLine() ?: break
                            if (line.isEmpty()) break
                            if (line.startsWith("Content-Length:", true)) length = line.substringAfter(':').trim().toInt()
                        }
                        repeat(length) { input.read() }
                        it.getOutputStream().write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".toByteArray())
                    }
                }
            }
        }
        return "http://127.0.0.1:${socket.localPort}/purchases/verify"
    }
}
