package app.core

import android.content.Intent
import android.content.pm.LauncherApps
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Process
import android.view.View
import dralalio.launcher.core.Launcher
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.savesystem.ShortcutEntityFactory
import dralalio.launcher.savesystem.sql.FeedItemRef
import dralalio.launcher.scrollbar.ScrollbarHolder
import dralalio.launcher.util.AppKey
import dralalio.launcher.util.LaunchOptions
import dralalio.launcher.util.NotificationKey
import dralalio.launcher.util.PackageUtils

/**
 * An app shortcut stored in the Shortcut table (type 0 an app's own shortcut, 1 a legacy one, 2 a
 * Sesame one), listed as an item; its ref is (row id, 2).
 */
class ShortcutTarget(launcher: Launcher, private var entity: ShortcutEntity) :
	InstallableItemInfo(launcher, NotificationKey(launcher, entity.packageName ?: "", entity.user), FeedItemRef(entity.id, 2)) {

	/** The app the shortcut belongs to; the class name is empty when the row has none. */
	val componentKey = AppKey(entity.packageName ?: "", entity.className ?: "",
			launcher.users.getUserForSerialNumber(entity.user) ?: Process.myUserHandle())
	val key get() = componentKey
	val entityKey get() = record
	val ref get() = record
	val type get() = entity.type
	val shortcutId get() = entity.shortcutId ?: ""
	val flags get() = entity.flags
	val typeFlag get() = entity.type

	init {
		update(entity, true)
	}

	/** Takes the row's label (when [labelChanged]) and icon again. */
	fun update(entity: ShortcutEntity, labelChanged: Boolean) {
		this.entity = entity
		if (labelChanged) {
			init(entity.id, entity.label ?: "", "#", null, 0, ScrollbarHolder.defaultStyle(), 0, entity.rank)
		} else {
			setIcon(null)
			setLoaded(false)
		}
	}

	override fun isPinned() = entity.flags and 2 != 0

	override fun canRefresh() = false

	/** The stored icon; without one the app's icon, or the default one once the app is gone. */
	override fun loadIcon(): Drawable = entity.icon?.let { BitmapDrawable(getContext().resources, BitmapFactory.decodeByteArray(it, 0, it.size)) }
			?: getContext().packageManager.run { if (isInstalled()) getApplicationIcon(componentKey.packageName) else defaultActivityIcon }

	/** An app's own shortcut starts through the system; the others through their stored intent. */
	override fun open(launcher: Launcher, v: View?, options: LaunchOptions?, bundle: Bundle?) {
		val started = try {
			if (type == ShortcutEntityFactory.TYPE_DEEP) {
				launcher.context.getSystemService(LauncherApps::class.java)
						.startShortcut(componentKey.packageName, shortcutId, options?.sourceBounds, bundle, componentKey.user)
				true
			} else {
				PackageUtils.openIntent(launcher.context, Intent.parseUri(entity.launchIntents, 0), v)
			}
		} catch (e: Exception) {
			false
		}
		if (started) launch(launcher, options) else ErrorLogger.showShortcutError(launcher.context)
	}

	override fun bind(launcher: LauncherContext, view: View, holder: FeedHolder, bundle: Bundle?) {
		throw UnsupportedOperationException()
	}
}
