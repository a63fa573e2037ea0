package app.core

import dralalio.launcher.core.Config
import dralalio.launcher.savesystem.sql.FeedItemRef
import dralalio.launcher.util.NotificationKey
import dralalio.launcher.util.PackageUtils

/** An item of an installable package: an app or one of its shortcuts. */
abstract class InstallableItemInfo(launcher: Config, resources: NotificationKey, record: FeedItemRef) : FeedItem(launcher, resources, record) {
	fun isInstalled() = PackageUtils.getVersionCode(getContext().packageManager, resources.packageName) != -1L

	/** The package and its user. */
	fun packageKey() = resources
}

/** The same class under the names the options dialog uses. */
typealias AppItemInfo = AppItem
typealias AppTarget = AppItem
