/*
 * Reacts to a quiet mode change for one user: construction starts a coroutine in the launcher's
 * scope that collects changes on the IO dispatcher, then flushes the resulting batch back in that
 * scope.
 */
package app.core

import android.os.UserHandle
import dralalio.launcher.core.Launcher
import dralalio.launcher.savesystem.AppEntityFactory
import dralalio.launcher.savesystem.sql.FeedItemRef
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class QuietModeChangedTask(private val launcher: Launcher, private val user: UserHandle) {

	fun collectShortcuts(): ItemChangeBatch {
		val batch = ItemChangeBatch(launcher)
		val appEntityFactory = AppEntityFactory(launcher)

		val quietModeEnabled = launcher.users.isQuietModeEnabled(user)
		val dao = launcher.database.appDao()

		dao.getAllForUser(launcher
				.launcherModel
				.userSerial(user))
				.forEach { pojo ->
					val item = launcher.feeds.loadItem(FeedItemRef(pojo.position, 0))
					// Each stored row is marked pinned according to the current quiet mode state;
					// a failed update is only logged.
					appEntityFactory.setPinned(pojo, quietModeEnabled)
					try {
						dao.update(pojo)
					} catch (e: Exception) {
						ErrorLogger.logException(e)
					}
					// Rows whose position loads no feed item are still updated but stay out of the
					// batch.
					if (item != null) {
						batch.addChange(ItemChangeBatch.AddChange(item, pojo), false)
					}
				}

		return batch
	}

	init {
		// Collect the changes off the caller's dispatcher, then apply them
		launcher.launch {
			val result = withContext(Dispatchers.IO) {
				collectShortcuts()
			}
			result.flush()
		}
	}
}
