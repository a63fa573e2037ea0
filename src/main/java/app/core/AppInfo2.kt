/*
 * Holds a fixed snapshot of an app's package name, first-install and last-update times, category
 * and flags, and answers only those through AppInfo. Every other accessor throws
 * UnsupportedOperationException, so callers must ask this type only for those fields.
 */
package app.core

import android.content.ComponentName
import android.content.Intent
import android.graphics.drawable.Drawable

class AppInfo2(
	versionCode: Int,
	private val packageName: String,
	private val lastUpdated: Long,
	private val category: String,
	private val firstInstallTime: Long,
	private val flags: Int
) : AppInfo {
	override fun getPackageName(): String = packageName

	override fun getFirstInstallTime(): Long = firstInstallTime

	override fun getLastUpdateTime(): Long = lastUpdated

	/**
	 * Only bit value 2 of flags is tested: flags 3 or 6 give true, flags 5 gives false.
	 */
	override fun isPinned(): Boolean = (flags and 2) == 2

	/**
	 * From here down, each accessor except getCategory throws instead of returning a value.
	 */
	override fun isSuspended(): Boolean = throw UnsupportedOperationException()

	override fun getVersionCode(): Int = throw UnsupportedOperationException()

	override fun isHidden(): Boolean = throw UnsupportedOperationException()

	override fun getIntents(): Array<Intent> = throw UnsupportedOperationException()

	override fun getPermissions(): Set<String> = throw UnsupportedOperationException()

	override fun getDescription(): CharSequence = throw UnsupportedOperationException()

	override fun getLabel(): CharSequence = throw UnsupportedOperationException()

	override fun getIcon(iconBitmapSize: Int): Drawable = throw UnsupportedOperationException()

	override fun isEnabled(): Boolean = throw UnsupportedOperationException()

	override fun isUpdatable(): Boolean = throw UnsupportedOperationException()

	override fun getSummary(): CharSequence = throw UnsupportedOperationException()

	override fun getComponent(): ComponentName = throw UnsupportedOperationException()

	override fun getCategory(): String = category
}
