package dralalio.launcher.stream

import app.core.PostEntity
import app.core.VoteOption
import dralalio.launcher.backend.model.common.Post
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.stub.PostsServerStandIn
import dralalio.launcher.util.logError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

typealias LauncherAppState = LauncherContext

/** A stored post with its vote options, for the user [userId]. */
class PostEntry(val post: PostEntity, val options: List<VoteOption>, val userId: Int)

/** The posts the stream shows. */
open class StreamModelState {
    class Feed {
        val posts = ArrayList<PostEntry>()
    }

    val feed = Feed()
}

/**
 * Fetches one post from the posts server and stores it with its options. The setting
 * POSTS_SERVER_URL gives the server; without it (or with "loopback") the local stand-in serves.
 * An unknown id or an unreachable server leaves the post out.
 */
internal suspend fun StreamModel.fetchPost(id: Int) = withContext(Dispatchers.IO) {
    val setting = app.preferences.getString("dralalio.launcher.key.POSTS_SERVER_URL", null)
    val base = if (setting == null || setting == "loopback") PostsServerStandIn.start() else setting
    val connection = URL("$base/$id").openConnection() as HttpURLConnection
    try {
        if (connection.responseCode == HttpURLConnection.HTTP_OK) {
            val post = Post.fromJson(JSONObject(connection.inputStream.bufferedReader().use { it.readText() }))
            storePost(post)
            val entity = PostEntity(post)
            feed.posts.add(PostEntry(entity, app.db.itemRepository().getItems(entity.postId), app.userId))
        }
    } catch (e: IOException) {
        // The server can't be reached: logged, and the post is skipped.
        e.logError()
    } finally {
        connection.disconnect()
    }
}
