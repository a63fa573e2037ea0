/*
 * Turns three kinds of shortcut source into ShortcutEntity rows: a system ShortcutInfo, the result
 * Intent of a CREATE_SHORTCUT activity, and a SesameShortcut with one of its actions. Each create
 * overload pulls package, class, user serial, id, intent, label and icon from its source and hands
 * them to the private entity builder, which fills the other columns alike for all three. setPinned
 * edits one bit of a row's flags, and the ShortcutInfo overload calls it on its new row.
 */
package dralalio.launcher.savesystem

import android.content.Intent
import android.content.pm.ShortcutInfo
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Process
import android.os.UserManager
import app.core.ShortcutEntity
import app.core.ShortcutIconLoader
import dralalio.launcher.core.Launcher
import dralalio.launcher.util.AppKey
import ninja.sesame.lib.bridge.v1.SesameShortcut
import ninja.sesame.lib.bridge.v1.ShortcutAction

/**
 * Builds rows of the Shortcut table. Types: 0 an app's own (deep) shortcut, 1 a legacy shortcut
 * made by an app's CREATE_SHORTCUT activity, 2 a Sesame shortcut. Flag 2 marks a pinned row.
 */
object ShortcutEntityFactory {
    const val TYPE_DEEP = 0
    const val TYPE_LEGACY = 1
    const val TYPE_SESAME = 2
    /**
     * A bit within flags, not a type value.
     */
    private const val FLAG_PINNED = 2

    /**
     * The user column holds the profile's serial number, not the UserHandle.
     */
    private fun serialOf(launcher: Launcher, user: android.os.UserHandle) =
        launcher.context.getSystemService(UserManager::class.java).getSerialNumberForUser(user)

    /**
     * Null id and intent become empty strings because shortcut_id and launch_intents are NOT NULL.
     * Label and icon are stored as both current and original values, which lets
     * ShortcutLabelUpdater and ShortcutIconStore restore them on null.
     */
    private fun entity(launcher: Launcher, loader: ShortcutIconLoader, pkg: String?, cls: String?, user: Long, id: String?,
                       intent: String?, label: String?, longLabel: String?, icon: ByteArray?, type: Int, rank: Int) =
        ShortcutEntity(0, pkg, cls, user, id ?: "", intent ?: "", "", label, label, loader.slugify(label), 0, icon, 0, icon, 0,
            System.currentTimeMillis(), type, 0, 0, 0, null, longLabel, rank)

    /** A row for one of an app's own shortcuts. */
    fun create(launcher: Launcher, loader: ShortcutIconLoader, info: ShortcutInfo, pinned: Boolean): ShortcutEntity {
        val icon = launcher.saveSystem.loadIcon(info, launcher.context.resources.displayMetrics.densityDpi)
        // Pinned when the caller asks or the system already reports the shortcut pinned.
        return entity(launcher, loader, info.`package`, info.activity?.className, serialOf(launcher, info.userHandle), info.id,
            info.intent?.toUri(0), info.shortLabel?.toString(), info.longLabel?.toString(), loader.toBytes(icon), TYPE_DEEP, info.rank)
            .also { setPinned(it, pinned || info.isPinned) }
    }

    /** A row for the result of a CREATE_SHORTCUT activity. */
    fun create(launcher: Launcher, loader: ShortcutIconLoader, data: Intent): ShortcutEntity {
        // A result without EXTRA_SHORTCUT_INTENT throws a NullPointerException here.
        val target = data.getParcelableExtra<Intent>(Intent.EXTRA_SHORTCUT_INTENT)!!
        val bitmap = data.getParcelableExtra<Bitmap>(Intent.EXTRA_SHORTCUT_ICON)
        val icon = bitmap?.let { BitmapDrawable(launcher.context.resources, it) }
        // The package comes from the component, else the intent's package; class is null without a
        // component.
        return entity(launcher, loader, target.component?.packageName ?: target.`package`, target.component?.className,
            serialOf(launcher, Process.myUserHandle()), null, target.toUri(0), data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME),
            null, loader.toBytes(icon), TYPE_LEGACY, 0)
    }

    /** A row for a Sesame shortcut run through one of its actions. */
    fun create(launcher: Launcher, loader: ShortcutIconLoader, shortcut: SesameShortcut, appKey: AppKey?, action: ShortcutAction): ShortcutEntity =
        entity(launcher, loader, appKey?.packageName ?: shortcut.packageName, appKey?.className,
            serialOf(launcher, appKey?.user ?: Process.myUserHandle()), shortcut.id, action.category, shortcut.plainLabel,
            null, null, TYPE_SESAME, 0)

    fun setPinned(entity: ShortcutEntity, pinned: Boolean) {
        // Example: flags 5 pinned gives 5 or 2 = 7; flags 7 unpinned gives 7 and not 2 = 5.
        entity.flags = if (pinned) entity.flags or FLAG_PINNED else entity.flags and FLAG_PINNED.inv()
    }
}
