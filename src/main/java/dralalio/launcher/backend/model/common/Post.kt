package dralalio.launcher.backend.model.common

import org.json.JSONObject

/**
 * A post as the posts server sends it (JSON); options are the poll's choices, if any.
 */
class Post(
    val id: Int,
    val title: String,
    val type: String,
    val timestamp: Long,
    val imgUrl: String?,
    val content: String?,
    val isFlagged: Boolean,
    val options: List<Option>?
) {
    /** One choice: [title] is its number (the VoteOption row's id), [votes] its count. */
    class Option(val title: Int, val votes: Int)

    companion object {
        fun fromJson(json: JSONObject) = Post(
            json.getInt("id"), json.getString("title"), json.getString("type"), json.getLong("timestamp"),
            json.optString("img_url").ifEmpty { null }, json.optString("content").ifEmpty { null },
            json.optBoolean("flagged"),
            json.optJSONArray("options")?.let { a -> List(a.length()) { a.getJSONObject(it).run { Option(getInt("title"), getInt("votes")) } } }
        )
    }
}
