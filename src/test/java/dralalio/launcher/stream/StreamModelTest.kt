/*
 * Checks how the stream model refreshes the posts named in preferences from PostsServerStandIn. A
 * known post is fetched, stored with its options and shown in the feed. An unknown post or an
 * unreachable server leaves the feed empty, and no error reaches the caller.
 */
package dralalio.launcher.stream

import dralalio.launcher.Start
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.stub.PostsServerStandIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class StreamModelTest {

    @Test
    fun missingPostIsFetchedFromTheServerAndStoredWithItsOptions() {
        val launcher = LauncherApplication.from(Start.openHome())
        PostsServerStandIn.posts += 7
        launcher.preferences.edit()
            .putString("dralalio.launcher.key.POSTS_SERVER_URL", PostsServerStandIn.start())
            .putString("dralalio.launcher.key.STREAM_POST_IDS", "7")
            .commit()
        // refreshPosts suspends, so it runs blocking on a joined thread and the test waits for it
        // off the main thread.
        thread { runBlocking { launcher.streamModel.refreshPosts() } }.join()

        val repository = launcher.db.itemRepository()
        var titles = emptyList<String?>()
        var options = emptyList<Int>()
        // Repository reads also run on a joined thread. Post 7 is looked up by id, and getItems(7)
        // lists the items stored under it.
        thread {
            titles = repository.getItemsByIds(listOf(7)).map { it.title }
            options = repository.getItems(7).map { it.id }
        }.join()
        assertEquals(listOf("Post 7"), titles)
        assertEquals(listOf(71, 72), options.sorted())
        assertEquals(listOf(7), launcher.streamModel.feed.posts.map { it.post.postId })
    }

    @Test
    fun anUnknownPostAndAnUnreachableServerLeaveThePostOut() {
        val launcher = LauncherApplication.from(Start.openHome())
        val prefs = launcher.preferences.edit().putString("dralalio.launcher.key.STREAM_POST_IDS", "8")
        // The server doesn't hold post 8: it answers 404.
        prefs.putString("dralalio.launcher.key.POSTS_SERVER_URL", PostsServerStandIn.start()).commit()
        var error: Throwable? = null
        // Any failure is caught rather than thrown, so the test reaches the null check.
        thread { error = runCatching { runBlocking { launcher.streamModel.refreshPosts() } }.exceptionOrNull() }.join()
        // Nothing listens on loopback port 1: the server can't be reached.
        prefs.putString("dralalio.launcher.key.POSTS_SERVER_URL", "http://127.0.0.1:1/posts").commit()
        // The elvis operator keeps a first failure instead of overwriting it with the second run's
        // result.
        thread { error = error ?: runCatching { runBlocking { launcher.streamModel.refreshPosts() } }.exceptionOrNull() }.join()
        assertNull(error)
        assertEquals(emptyList<Int>(), launcher.streamModel.feed.posts.map { it.post.postId })
    }
}
