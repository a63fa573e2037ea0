/*
 * Saves a post, then saves each of its vote options linked to the post by its id.
 */
package dralalio.launcher.stream

import app.core.PostEntity
import app.core.VoteOption
import dralalio.launcher.backend.model.common.Post

internal suspend fun StreamModel.storePost(item: Post) {
    val itemRepository = app.db.itemRepository()
    itemRepository.addItem(PostEntity(item))
    // When options is null, only the post itself is stored.
    item.options?.let { list ->
        val options = list.map { option ->
            option.run {
                // The vote count is stored as text.
                VoteOption(title, item.id, votes.toString())
            }
        }
        itemRepository.updateItems(options)
    }
}
