/*
 * Presents a ShortcutInfo through the AppInfo interface, answering each getter from a shortcut
 * field, the device's UserManager or the save entry's icon loader. Nothing is cached, so every
 * call reads the stored shortcut again.
 */
package app.core

import android.content.ComponentName
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.graphics.drawable.Drawable
import dralalio.launcher.core.DeviceConfig
import dralalio.launcher.savesystem.SaveEntry

/**
 * Exposes a [ShortcutInfo] as an [AppInfo].
 */
class ShortcutAppInfo(
        private val device: DeviceConfig,
        private val saveEntry: SaveEntry,
        private val shortcut: ShortcutInfo
) : AppInfo {

    /**
     * Starts false and is only read by isHidden in this class.
     */
    private var hidden: Boolean = false

    override fun getIcon(density: Int): Drawable? {
        return saveEntry.loadIcon(shortcut, density)
    }

    override fun getPackageName(): String {
        // Returns the shortcut id in the package-name slot.
        return shortcut.id
    }

    override fun getFirstInstallTime(): Long {
        // Answers with the serial number of the shortcut's owning user, looked up through the
        // device's UserManager.
        return device.userManager.getSerialNumberForUser(shortcut.userHandle)
    }

    override fun isUpdatable(): Boolean {
        return shortcut.isDynamic
    }

    override fun getLabel(): CharSequence? {
        return shortcut.longLabel
    }

    override fun getDescription(): CharSequence? {
        return shortcut.shortLabel
    }

    override fun isHidden(): Boolean {
        return hidden
    }

    override fun getIntents(): Array<Intent> {
        // A fresh empty array each call, so no intents are offered.
        return emptyArray()
    }

    override fun getVersionCode(): Int {
        return shortcut.rank
    }

    override fun getLastUpdateTime(): Long {
        return shortcut.lastChangedTimestamp
    }

    override fun getSummary(): CharSequence? {
        return shortcut.disabledMessage
    }

    override fun isSuspended(): Boolean {
        return shortcut.isDeclaredInManifest
    }

    override fun isEnabled(): Boolean {
        return shortcut.isEnabled
    }

    override fun getCategory(): String? {
        // The name is backtick-quoted because package is a Kotlin keyword; it holds the publishing
        // app's package.
        return shortcut.`package`
    }

    override fun getPermissions(): Set<String> {
        // ShortcutInfo.categories can be null, which maps to an empty set.
        return shortcut.categories ?: emptySet()
    }

    override fun isPinned(): Boolean {
        return shortcut.isPinned
    }

    override fun getComponent(): ComponentName? {
        return shortcut.activity
    }
}
