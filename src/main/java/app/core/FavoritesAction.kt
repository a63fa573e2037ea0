package app.core

import dralalio.launcher.core.LauncherContext
import dralalio.launcher.savesystem.sql.FeedItemRef
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * First-boot favorites: once the first scan of the installed apps is written, fills the favorites
 * feed with the apps the App table ranks highest (rank 2 and up: the primary categories such as
 * dialer, messaging, browser and camera), at most [MAX_FAVORITES], and marks the boot state done.
 * Favorites already set are kept unless [reset] is true. As the add-to-favorites screen's callback
 * it marks the boot state done once the user has saved favorites.
 */
class FavoritesAction(private val launcher: LauncherContext, private val reset: Boolean) {

    init {
        launcher.launch {
            launcher.deviceChecks.awaitReady()
            val favorites = launcher.feeds.favorites()
            if (reset || favorites.items.isEmpty()) {
                val items = withContext(Dispatchers.IO) {
                    launcher.database.appDao().getAll().filter { it.count >= 2 }.sortedByDescending { it.count }
                        .mapNotNull { launcher.feeds.loadItem(FeedItemRef(it.position, 0)) }.take(MAX_FAVORITES)
                }
                favorites.replaceAll(items)
            }
            onFavoritesSaved()
        }
    }

    fun onFavoritesSaved() {
        launcher.sharedPreferences.edit().putInt("dralalio.launcher.key.BOOT_STATE", 1).apply()
    }

    companion object {
        /** The most favorites the add-to-favorites screen accepts. */
        const val MAX_FAVORITES = 8
    }
}
