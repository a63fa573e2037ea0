/*
 * Compares the launcher's saved app records with the activities now installed and sorts each key
 * into sets to insert or replace, remove, disable or hide. Building the task starts the work: the
 * scan runs on the default dispatcher, and its result is applied back in the launcher's scope. The
 * refresh flag is set first, then removals, disables, inserts and hides, each only when its set is
 * non-empty. Config carries the sets and the flag from the scan to that step.
 */
package app.core

import android.content.pm.LauncherActivityInfo
import dralalio.launcher.core.DeviceConfig
import dralalio.launcher.savesystem.SaveEntry
import dralalio.launcher.util.AppRecords
import dralalio.launcher.util.ComponentUserKey
import dralalio.launcher.util.PackageKey
import dralalio.launcher.util.PackageUtils
import dralalio.launcher.util.SystemStateSaver
import dralalio.launcher.util.isSystemApp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CheckAppsChangedTask(
	private val launcher: DeviceConfig,
	val saveSystem: SaveEntry
) {
	/**
	 * Holds the outcome of one scan, and its getters hand back the same sets the scan filled.
	 */
	class Config(
		private var insertReplaceSet: HashSet<ComponentUserKey>,
		private var removeSet: HashSet<ComponentUserKey>,
		private var disableSet: HashSet<ComponentUserKey>,
		private var hideSet: HashSet<ComponentUserKey>,
		private var refreshNeeded: Boolean

	) {

		fun getDisabled(): HashSet<ComponentUserKey> {
            return disableSet
        }

		fun getHidden(): HashSet<ComponentUserKey> {
            return hideSet
        }

		fun getIsRefreshNeeded(): Boolean {
            return refreshNeeded
        }

		fun getInsertReplace(): HashSet<ComponentUserKey> {
            return insertReplaceSet
        }

		fun getRemoved(): HashSet<ComponentUserKey> {
            return removeSet
        }

	}

	init {
		// The scan runs off the launcher's scope; the results are then applied to the save system
		launcher.launch {
			val changes: Config = withContext(Dispatchers.Default) { scanInstalledApps() }
			saveSystem.setRefreshNeeded(changes.getIsRefreshNeeded())
			if (!changes.getRemoved().isEmpty()) {
				saveSystem.applyChanges(
					toAppRecords(changes.getRemoved()),
					SaveEntry.AppChangeType.REMOVE_DELETE
				)
			}
			if (!changes.getDisabled().isEmpty()) {
				saveSystem.applyChanges(
					toAppRecords(changes.getDisabled()),
					SaveEntry.AppChangeType.REMOVE_DISABLE
				)
			}
			if (!changes.getInsertReplace().isEmpty()) {
				saveSystem.applyChanges(
					toAppRecords(changes.getInsertReplace()),
					SaveEntry.AppChangeType.ADD
				)
			}
			if (!changes.getHidden().isEmpty()) {
				saveSystem.applyChanges(
					toAppRecords(changes.getHidden()),
					SaveEntry.AppChangeType.REMOVE_HIDE
				)
			}
		}
	}

	/**
	 * Starts by assuming every installed activity needs insert or replace, then drops the keys
	 * whose saved record still matches. Saved records with no installed activity go to at most one
	 * set, chosen by flag bits checked in the order shown.
	 */
	private fun scanInstalledApps(): Config {
		val context = launcher.context
		val pm = context.packageManager
		val isDefaultLauncher = PackageUtils.isDefaultLauncher(context)
		val sessionState = SystemStateSaver.getLastUpdatedTime(launcher)
		val savedAppRecords = launcher.settings.launcherModel.savedApps
		val appsList = launcher.launcherModel

		val packages = saveSystem.getActivityList(null)
		val versions = HashMap<ComponentUserKey, LauncherActivityInfo>(packages.size)
		val userFilter = appsList.userFilter
		val insertReplaceSet = HashSet<ComponentUserKey>()
		val removeSet = HashSet<ComponentUserKey>()
		val disableSet = HashSet<ComponentUserKey>()
		val hideSet = HashSet<ComponentUserKey>()
		val curr = System.currentTimeMillis()
		// 3 days
		val hidePoint = curr - 259200000L
		// 14 days
		val removePoint = curr - 1209600000L
		for (info in packages) {
			val key = ComponentUserKey(appsList, info)
			insertReplaceSet.add(key)
			versions[key] = info
		}
		var refreshNeeded = false

		for (saved in savedAppRecords) {
			val pkg = saved.packageName
			val key = ComponentUserKey(pkg, saved.className, saved.userSerial)
			val info = versions[key]
			if (info == null) {
				// Saved entry without a matching installed activity
				if (saved.flags and 0x2 == 0x2 && !isDefaultLauncher) {
					refreshNeeded = true
				} else if (saved.flags and 0x100 == 0x100) {
					if (hidePoint > saved.installTime) {
						hideSet.add(key)
					}
				} else if (saved.flags and 0x200 == 0x200) {
					if (removePoint > saved.installTime) {
						removeSet.add(key)
					}
				} else {
					// Records with none of the checked bits are disabled at once, whatever their
					// install time.
					disableSet.add(key)
				}
				continue
			}
			// Unchanged entries need no insert/replace
			if (saved.versionCode == PackageUtils.getVersionCode(pm, pkg) && sessionState <= saved.stateVersion && userFilter.isQuietModeEnabled(
					info.user
				) == (saved.flags and 0x400 == 0x400)
				&& isSystemApp(info.applicationInfo) == (saved.flags and 0x80 == 0x80)
			) {
				// Left out of ADD only when the version code, state version, quiet mode and
				// system-app flag all match; any single mismatch keeps the key for insert or
				// replace.
				insertReplaceSet.remove(key)
			}
		}
		return Config(insertReplaceSet, removeSet, disableSet, hideSet, refreshNeeded)
	}

	companion object {

		/**
		 * Maps each component key to its package key for applyChanges.
		 */
		fun toAppRecords(components: Collection<ComponentUserKey>): AppRecords<PackageKey> {
			val records = AppRecords<PackageKey>()
			for (component in components) {
				records.add(component.toPackageKey())
			}
			return records
		}

	}
}
