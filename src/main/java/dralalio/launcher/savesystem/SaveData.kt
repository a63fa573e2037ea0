package dralalio.launcher.savesystem

import android.content.Context
import kotlinx.coroutines.CoroutineScope

/**
 * Values the launcher keeps about its own configuration (minimum version, blocked versions,
 * download link), stored in their own preferences file.
 */
class SaveData(context: Context, scope: CoroutineScope) {
    private val store = context.getSharedPreferences("save_data", Context.MODE_PRIVATE)

    fun getLong(key: String): Long? = if (store.contains(key)) store.getLong(key, 0L) else null

    fun getString(key: String): String? = store.getString(key, null)
}
