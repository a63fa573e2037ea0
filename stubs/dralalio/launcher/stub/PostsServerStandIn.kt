// Stand-in for the launcher's posts server, which is not reachable from here: a tiny HTTP server
// on loopback that answers GET <base>/<id> with a plain poll post of that id (two options, no
// votes) for the ids it holds (a test gives them in [posts]), and 404 for any other id. The
// program uses it when the setting POSTS_SERVER_URL is unset or says "loopback".
package dralalio.launcher.stub

import java.util.Collections

object PostsServerStandIn {
    private var server: LoopbackServer? = null

    /** The ids of the posts the server holds. */
    val posts: MutableSet<Int> = Collections.synchronizedSet(HashSet())

    /** Starts the server once; returns its base address. */
    @Synchronized
    fun start(): String {
        val s = server ?: LoopbackServer("posts-server-stand-in") { target, _ ->
            val id = target.substringAfterLast('/').toIntOrNull()
            if (id == null || id !in posts) LoopbackServer.Response("404 Not Found", type = "application/json") else LoopbackServer.Response("200 OK",
                """{"id":$id,"title":"Post $id","type":"poll","timestamp":${System.currentTimeMillis()},"content":"Which do you like?","flagged":false,""" +
                    """"options":[{"title":${id * 10 + 1},"votes":0},{"title":${id * 10 + 2},"votes":0}]}""", "application/json")
        }.also { server = it }
        return "http://127.0.0.1:${s.port}/posts"
    }
}
