package dralalio.launcher.stream

import dralalio.launcher.Start
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.stub.PostsServerStandIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class StreamModelTest {

    @Test
    fun missingPostIsFetchedFromTheServerAndStoredWithItsOptions() {
        val launcher = LauncherApplication.from(Start.openHome())
        launcher.preferences.edit()
            .putString("dralalio.launcher.key.POSTS_SERVER_URL", PostsServerStandIn.start())
            .putString("dralalio.launcher.key.STREAM_POST_IDS", "7")
            .commit()
        thread { runBlocking { launcher.streamModel.refreshPosts() } }.join()

        val repository = launcher.db.itemRepository()
        var titles = emptyList<String?>()
        var options = emptyList<Int>()
        thread {
            titles = repository.getItemsByIds(listOf(7)).map { it.title }
            options = repository.getItems(7).map { it.id }
        }.join()
        assertEquals(listOf("Post 7"), titles)
        assertEquals(listOf(71, 72), options.sorted())
        assertEquals(listOf(7), launcher.streamModel.feed.posts.map { it.post.postId })
    }
}
