// Stand-in for the launcher's posts server, which is not reachable from here: a tiny HTTP server
// on loopback that answers GET <base>/<id> with a plain poll post of that id (two options, no
// votes). The program uses it when the setting POSTS_SERVER_URL is unset or says "loopback".
package dralalio.launcher.stub

import java.net.InetAddress
import java.net.ServerSocket
import kotlin.concurrent.thread

object PostsServerStandIn {
    private var server: ServerSocket? = null

    /** Starts the server once; returns its base address. */
    @Synchronized
    fun start(): String {
        val socket = server ?: ServerSocket(0, 8, InetAddress.getLoopbackAddress()).also { s ->
            server = s
            thread(isDaemon = true, name = "posts-server-stand-in") {
                while (!s.isClosed) {
                    val client = try { s.accept() } catch (e: Exception) { break }
                    client.use {
                        val input = it.getInputStream().bufferedReader()
                        val path = input.readLine()?.split(" ")?.getOrNull(1).orEmpty()
                        while (input.readLine()?.isNotEmpty() == true) { }
                        val id = path.substringAfterLast('/').toIntOrNull()
                        val body = if (id == null) "" else
                            """{"id":$id,"title":"Post $id","type":"poll","timestamp":${System.currentTimeMillis()},"content":"Which do you like?","flagged":false,""" +
                                """"options":[{"title":${id * 10 + 1},"votes":0},{"title":${id * 10 + 2},"votes":0}]}"""
                        val status = if (id == null) "404 Not Found" else "200 OK"
                        it.getOutputStream().write("HTTP/1.1 $status\r\nContent-Type: application/json\r\nContent-Length: ${body.toByteArray().size}\r\nConnection: close\r\n\r\n$body".toByteArray())
                    }
                }
            }
        }
        return "http://127.0.0.1:${socket.localPort}/posts"
    }
}
