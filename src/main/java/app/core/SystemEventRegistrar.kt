/*
 * Listens for system broadcasts and turns each into launcher work: locale, wallpaper, work-profile
 * and package changes, plus legacy shortcut installs. start() registers this object as a launcher
 * listener, stores the application context and swaps in a fresh receiver. onDestroy unregisters
 * that receiver. The inner Receiver passes every broadcast to handleBroadcast, which branches on
 * the action. The SDK level at registration decides which actions are filtered at all.
 */
package app.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.UserHandle
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.core.LauncherListener
import dralalio.launcher.util.PackageUserKey
import dralalio.launcher.util.SdkVersions
import dralalio.launcher.util.StateTracker

class SystemEventRegistrar(
	private val launcher: LauncherHost,
	glance: GlanceController,
) : LauncherListener {
	/**
	 * Non-null only while registered, so unregisterReceiver can tell whether there is anything to
	 * remove.
	 */
	private var receiver: BroadcastReceiver? = null
	/**
	 * Set by start before registerReceiver runs, and both registering and unregistering
	 * dereference it, so start must come first.
	 */
	private var context: Context? = null

	inner class Receiver : BroadcastReceiver() {
		override fun onReceive(context: Context, intent: Intent) {
			handleBroadcast(context, intent)
		}
	}

	override fun onDestroy() {
		unregisterReceiver()
	}

	private fun registerReceiver() {
		receiver = Receiver()

		val intentFilter = IntentFilter()
		intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED)

		// Wallpaper and artwork actions are filtered only below Oreo MR1, the same condition that
		// handleBroadcast checks for them.
		if (!SdkVersions.isOreoMr1OrLater) {
			intentFilter.addAction(Intent.ACTION_WALLPAPER_CHANGED)
			intentFilter.addAction(ACTION_ARTWORK_CHANGED)
		}

		intentFilter.addAction(Intent.ACTION_MANAGED_PROFILE_ADDED)
		intentFilter.addAction(Intent.ACTION_MANAGED_PROFILE_REMOVED)

		if (SdkVersions.isNougatOrLater) {
			intentFilter.addAction(Intent.ACTION_MANAGED_PROFILE_AVAILABLE)
			intentFilter.addAction(Intent.ACTION_MANAGED_PROFILE_UNAVAILABLE)
			intentFilter.addAction(Intent.ACTION_MANAGED_PROFILE_UNLOCKED)
		}

		// The legacy install-shortcut broadcast is filtered only before Oreo.
		if (!SdkVersions.isOreoOrLater) {
			intentFilter.addAction(ACTION_INSTALL_SHORTCUT)
		}

		context!!.registerReceiver(receiver, intentFilter)
		// Package broadcasts carry the package as data, so they need a filter with that scheme.
		val packageFilter = IntentFilter()
		packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED)
		packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED)
		packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED)
		packageFilter.addDataScheme("package")
		// The same receiver instance serves both filters, so the single unregisterReceiver call
		// removes both.
		context!!.registerReceiver(receiver, packageFilter)
	}

	fun handleBroadcast(context: Context, intent: Intent) {
		val action = intent.action
		if (action == null) {
			// Do nothing
		} else if (action == Intent.ACTION_WALLPAPER_CHANGED || action == ACTION_ARTWORK_CHANGED) {
			// Throws IllegalStateException if one of these actions arrives on Oreo MR1 or later.
			check(!SdkVersions.isOreoMr1OrLater)
			launcher.themes.refreshWallpaper()
		} else if (action == Intent.ACTION_LOCALE_CHANGED) {
			// Labels are rebuilt only when StateTracker reports a change.
			if (StateTracker(launcher).hasStateChanged()) {
				LabelUpdate(launcher, LabelUpdate.Type.ALL_LABELS)
			}
		} else if (Intent.ACTION_MANAGED_PROFILE_REMOVED == action || Intent.ACTION_MANAGED_PROFILE_ADDED == action) {
			CheckAppsChangedTask(launcher, launcher.saveSystem)
			launcher.shortcuts.refresh()
			return
		} else if (Intent.ACTION_MANAGED_PROFILE_AVAILABLE == action || Intent.ACTION_MANAGED_PROFILE_UNAVAILABLE == action || Intent.ACTION_MANAGED_PROFILE_UNLOCKED == action) {
			// A broadcast without EXTRA_USER is ignored. UNLOCKED passes this check but starts no
			// task.
			val user = intent.getParcelableExtra<UserHandle>(Intent.EXTRA_USER) ?: return
			if (Intent.ACTION_MANAGED_PROFILE_AVAILABLE == action || Intent.ACTION_MANAGED_PROFILE_UNAVAILABLE == action) {
				QuietModeChangedTask(launcher, user)
			}
		} else if (action == ACTION_INSTALL_SHORTCUT) {
			launcher.shortcuts.createAndPinLegacyShortcut(intent)
		} else if (action == Intent.ACTION_PACKAGE_REMOVED && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
			// The broadcast comes for the launcher's own user; the App rows of that package go.
			val packageName = intent.data?.schemeSpecificPart ?: return
			// Only a real uninstall reaches this branch. A removal flagged EXTRA_REPLACING matches
			// no branch and is ignored. The key pairs the package name with the serial of the
			// launcher's user.
			RemoveDeleteTask(launcher, listOf(PackageUserKey(packageName, launcher.launcherModel.userSerial(launcher.user))))
		} else if (action == Intent.ACTION_PACKAGE_ADDED || action == Intent.ACTION_PACKAGE_CHANGED) {
			CheckAppsChangedTask(launcher, launcher.saveSystem)
		}
	}

	fun start() {
		launcher.addListener(this)
		context = launcher.appContext
		// Unregistering first means repeated start calls leave exactly one registration.
		unregisterReceiver()
		registerReceiver()
	}

	fun unregisterReceiver() {
		val rc = receiver
		if (rc != null) {
			// context is non-null here because receiver is set only after start has stored it.
			context!!.unregisterReceiver(rc)
			receiver = null
		}
	}

	companion object {
		private const val ACTION_ARTWORK_CHANGED = "com.google.android.apps.muzei.ACTION_ARTWORK_CHANGED"

		private const val ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT"
	}
}
