/*
 * Rebuilds the post feed from a comma-separated id list in preferences: each locally stored post
 * becomes a PostEntry kept in the cache and feed.posts, and ids with no local post go to
 * fetchPost.
 */
package dralalio.launcher.stream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class StreamModel(val app : LauncherAppState): StreamModelState() {

    /**
     * Filled from preferences only while empty, so later refreshes reuse the same ids.
     */
    private val postIds : ArrayList<Int> = ArrayList()
    private var cache : HashMap<Int, PostEntry> = HashMap()

    suspend fun refreshPosts() {
        if (postIds.isEmpty()) {
            app.preferences.getString("dralalio.launcher.key.STREAM_POST_IDS", null)?.also {
                // "3,7" yields ids 3 and 7; a non-numeric entry makes toInt throw.
                postIds.addAll(it.split(",").map { it.toInt() })
            }
        }
        if (postIds.isEmpty())
            return

        // Ids found locally, so the loop below fetches only the rest.
        val idSet = HashSet<Int>()
        val itemRepository = app.db.itemRepository()
        itemRepository.getItemsByIds(postIds).forEach { post ->
            idSet.add(post.postId)
            PostEntry(post, itemRepository.getItems(post.postId), app.userId).also {
                withContext(Dispatchers.IO) {
                    cache[it.post.postId] = it
                    feed.posts.add(it)
                }
            }
        }

        // Posts missing from the local cache have to be fetched
        postIds.forEach {
            if (!idSet.contains(it)) {
                fetchPost(it)
            }
        }

        itemRepository.removeItems(postIds)
    }

}
