/*
 * Builds and updates AppRecord rows from LauncherActivityInfo entries. It packs label, icon, rank,
 * category and state into the record's fields and an Int bit set. createEntity fills a new record,
 * then loads the label and icon, then recomputes flags. The set and refresh methods later change
 * single bits and timestamps on an existing record. A nested CategoryIndex runs its
 * package-manager queries when the factory is built, and every timestamp this instance writes is
 * the single loadTime captured at construction.
 */
package dralalio.launcher.savesystem

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.LauncherActivityInfo
import android.content.pm.PackageManager
import android.provider.AlarmClock
import android.provider.MediaStore
import android.provider.Settings
import app.core.AppRecord
import app.core.Slugifier
import dralalio.launcher.R
import dralalio.launcher.core.DeviceConfig
import dralalio.launcher.icon.CustomIconSource
import dralalio.launcher.util.AppFlags
import dralalio.launcher.util.AppKey
import dralalio.launcher.util.PackageUtils

/**
 * pinnedKeys gives a manual order that overrides computed ranks. updatedSince is the threshold
 * stampIfUpdated compares expires against; its default of -1 lets every non-negative expires pass.
 */
internal class AppEntityFactory(
    private val host: DeviceConfig,
    private val pinnedKeys: List<AppKey>? = null,
    private val updatedSince: Long = -1L,
    private val labelFormatter: Slugifier = Slugifier(host)
) {

    private val packageManager = host.context.packageManager
    private val iconRepository = host.iconPacks.iconPack
    /**
     * Built eagerly, so constructing the factory runs all category queries up front.
     */
    private val categoryIndex = CategoryIndex(host.context, packageManager)
    private val useIconPack = host.iconPacks.useIconPack
    private val userChecker = host.launcherModel.userChecker
    /**
     * Captured once, so every record touched through one factory gets the same time; a new factory
     * is needed for a fresh stamp.
     */
    private val loadTime = System.currentTimeMillis()

    fun createEntity(info: LauncherActivityInfo, rowId: Int): AppRecord {
        val aInfo = info.applicationInfo
        val cName = info.componentName

        val appKey = AppKey(info)
        val prefSort = host.launcherModel.userSerial(appKey.key)
        val isSys = isSystemApp(aInfo)
        // The game flag must be checked here because CategoryIndex.ODX_GAME's list is always
        // empty. Otherwise this is the first matching category index, or -1 (ODX_NOT_SET) when
        // none matches.
        val catOdx = if (isGame(aInfo)) CategoryIndex.ODX_GAME else categoryIndex.indexOfCategory(cName)

        // modified starts as the install time, but loadIcon overwrites it with the icon timestamp
        // on success. size stores the category index, so ODX_NOT_SET becomes -1L.
        val ode = AppRecord(
            rowId, cName.packageName, cName.className, prefSort,
            modified = info.firstInstallTime,
            created = PackageUtils.getVersionCode(packageManager, cName.packageName),
            offset = loadTime,
            expires = loadTime,
            count = rank(appKey, catOdx, isSys, pinnedKeys),
            size = catOdx.toLong()
        )

        // applyFlags must run last because it rebuilds every bit except 5 and 6. ensureIcon skips
        // loading when bit 6 is set; otherwise it loads the default icon and clears bit 6.
        if (!applyLabel(info, ode)) throw EntityException("no label")
        if (!ensureIcon(info, ode)) throw EntityException("no icon")
        applyFlags(info, ode)

        return ode
    }

    /**
     * Recomputes flags only, leaving label and icon as they are, then stamps expires if it passes
     * the updatedSince check.
     */
    fun refreshEntity(info: LauncherActivityInfo, odeModel: AppRecord) {
        applyFlags(info, odeModel)
        stampIfUpdated(odeModel)
    }

    /**
     * Bit 5 marks a custom label. It must be cleared first because applyLabel returns early while
     * the bit is set; only then can a null label restore the system label and slug.
     */
    fun setCustomLabel(info: LauncherActivityInfo, ode: AppRecord, customLabel: CharSequence?) {
        if (customLabel == null) {
            ode.flags = ode.flags clearBit 5
            applyLabel(info, ode)
        } else {
            ode.flags = ode.flags setBit 5
            ode.title = customLabel.toString()
            ode.subtitle = labelFormatter.slugify(customLabel)
        }
    }

    /**
     * Only bit 10 and expires change here. A later applyFlags call rewrites bit 10 from the user's
     * quiet-mode state.
     */
    fun setPinned(odeModel: AppRecord, pinned: Boolean) {
        odeModel.flags = if (pinned) odeModel.flags setBit 10 else odeModel.flags clearBit 10
        odeModel.expires = loadTime
    }

    fun loadIcon(info: LauncherActivityInfo, odeModel: AppRecord, customSource: CustomIconSource?): Boolean {
        // Bit 6 is written before resolving, so it stays set even when resolution fails and false
        // is returned.
        odeModel.flags = if (customSource != null) odeModel.flags setBit 6 else odeModel.flags clearBit 6

        val iconData = host.iconPacks.resolveIcon(info, odeModel, iconRepository, customSource, useIconPack) ?: return false
        // Success requires non-null bytes; then data and modified take the icon's bytes and
        // timestamp.
        iconData.bytes?.let {
            odeModel.data = it
            odeModel.modified = iconData.timestamp
            return true
        }
        return false
    }

    /**
     * With bit 6 set, ensureIcon returns true without reloading, so only expires is stamped.
     */
    fun refreshIfVisible(info: LauncherActivityInfo, odeModel: AppRecord) {
        if (ensureIcon(info, odeModel)) {
            stampIfUpdated(odeModel)
        }
    }

    /**
     * Bit 8 lives only until the next applyFlags, which keeps just bits 5 and 6. setDisabled
     * behaves the same way for bit 9.
     */
    fun setHidden(odeModel: AppRecord, hidden: Boolean) {
        odeModel.flags = if (hidden) odeModel.flags setBit 8 else odeModel.flags clearBit 8
        odeModel.modified = loadTime
        odeModel.expires = loadTime
    }

    /**
     * While bit 5 is set the title is left alone, but expires is still stamped.
     */
    fun refreshLabel(info: LauncherActivityInfo, odeModel: AppRecord) {
        applyLabel(info, odeModel)
        stampIfUpdated(odeModel)
    }

    fun setDisabled(odeModel: AppRecord, disabled: Boolean) {
        odeModel.flags = if (disabled) odeModel.flags setBit 9 else odeModel.flags clearBit 9
        odeModel.modified = loadTime
        odeModel.expires = loadTime
    }

    /**
     * Example: 0 setBit 5 gives 32, and 32 clearBit 5 gives 0 again.
     */
    private infix fun Int.setBit(odx: Int) = this or (1 shl odx)
    private infix fun Int.clearBit(odx: Int) = this and (1 shl odx).inv()

    companion object {

        // Packages in this list rank as primary whatever category they match.
        private val ignoredPackages by lazy {
            listOf(
                "com.google.android.apps.photos",
                "com.google.android.apps.maps",
                "com.google.android.gm",
                "com.google.android.deskclock",
                "com.whatsapp",
                "com.facebook.orca",
                "com.google.android.youtube",
                "com.spotify.music",
                "com.instagram.android",
                "com.snapchat.android",
                "com.viber.voip",
                "com.twitter.android",
                "com.google.android.music",
                "com.google.android.calendar",
                "com.netflix.mediaclient",
                "bbc.iplayer.android"
            )
        }

        private val primaryCategoryIds by lazy {
            listOf(
                CategoryIndex.ODX_CONTACTS,
                CategoryIndex.ODX_BROWSER,
                CategoryIndex.ODX_CAMERA,
                CategoryIndex.ODX_MESSAGING,
                CategoryIndex.ODX_DIALER,
                CategoryIndex.ODX_MARKET,
                CategoryIndex.ODX_SETTINGS,
                CategoryIndex.ODX_GALLERY
            )
        }

        // Apps in these categories score 0 in rank even when they are system apps.
        private val launcherCategoryIds by lazy {
            listOf(
                CategoryIndex.ODX_HOME,
                CategoryIndex.ODX_WALLPAPER,
                CategoryIndex.ODX_ICONPACK
            )
        }

        // Manual order comes first: a key at index i scores i + 3, so it always outranks the
        // computed scores 0 to 2. For example, with pinnedKeys [a, b], b scores 4. Matching uses
        // AppKey equality through indexOf.
        private fun rank(appKey: AppKey, catidx: Int, sysapp: Boolean, manualRankings: List<AppKey>?): Int {
            if (manualRankings != null) {
                val manualIdx = manualRankings.indexOf(appKey)
                if (manualIdx >= 0) return manualIdx + 3
            }

            // Primary is tested before launcher, so a listed package scores 2 even if its category
            // is home, wallpaper or icon pack.
            val isPrimaryCategory = ignoredPackages.contains(appKey.packageName) || (catidx != CategoryIndex.ODX_NOT_SET && primaryCategoryIds.contains(catidx))
            val isLauncherApp = catidx != CategoryIndex.ODX_NOT_SET && launcherCategoryIds.contains(catidx)

            return when {
                isPrimaryCategory -> 2
                isLauncherApp -> 0
                else -> if (sysapp) 1 else 0
            }
        }

        fun buildLauncherIntent(category: String): Intent =
            Intent(Intent.ACTION_MAIN).addCategory(category)

        private fun isGame(info: ApplicationInfo) = info.flags and ApplicationInfo.FLAG_IS_GAME == ApplicationInfo.FLAG_IS_GAME

        private fun isSystemApp(info: ApplicationInfo) = info.flags and ApplicationInfo.FLAG_SYSTEM == ApplicationInfo.FLAG_SYSTEM

        private fun isOnExternalStorage(info: ApplicationInfo) = info.flags and ApplicationInfo.FLAG_EXTERNAL_STORAGE == ApplicationInfo.FLAG_EXTERNAL_STORAGE
    }

    /**
     * Keeps one ComponentName list per category id, filled once in init and searched in id order
     * by indexOfCategory.
     */
    class CategoryIndex(context: Context, private val packageManager: PackageManager) {

        private val categoryLists = ArrayList<List<ComponentName>>(ODX_COUNT)

        init {
            for (odx in 0 until ODX_COUNT) {
                // A failing query stores an empty list rather than being skipped. This keeps
                // categoryLists.size equal to ODX_COUNT, so a list's position equals its category
                // id.
                val envElements = try {
                    queryCategory(context, odx)
                } catch (ex: Exception) {
                    emptyList()
                }
                categoryLists.add(envElements)
            }
        }

        private fun queryCategory(context: Context, odx: Int): List<ComponentName> {
            return when (odx) {
                ODX_HOME -> queryIntents(buildLauncherIntent(Intent.CATEGORY_HOME))
                ODX_BROWSER -> queryIntents(buildLauncherIntent(Intent.CATEGORY_APP_BROWSER))
                ODX_GALLERY -> queryIntents(buildLauncherIntent(Intent.CATEGORY_APP_GALLERY))
                ODX_CAMERA -> queryIntents(Intent(MediaStore.ACTION_IMAGE_CAPTURE))
                ODX_MESSAGING -> queryIntents(buildLauncherIntent(Intent.CATEGORY_APP_MESSAGING))
                ODX_MARKET -> queryIntents(buildLauncherIntent(Intent.CATEGORY_APP_MARKET))
                ODX_SETTINGS -> queryIntents(Intent(Settings.ACTION_SETTINGS))
                ODX_ICONPACK -> {
                    // Each string in the array is used as an intent action, and the matches for
                    // all of them are concatenated.
                    val intents = context.resources.getStringArray(R.array.icon_pack_launchers)
                        .asIterable().map { Intent(it) }
                    queryIntents(intents)
                }
                ODX_EMAIL -> queryIntents(buildLauncherIntent(Intent.CATEGORY_APP_EMAIL))
                ODX_DIALER -> queryIntents(Intent(Intent.ACTION_DIAL))
                ODX_CALCULATOR -> queryIntents(buildLauncherIntent(Intent.CATEGORY_APP_CALCULATOR))
                ODX_NOTES -> queryIntents(Intent("com.google.android.gms.actions.CREATE_NOTE"))
                ODX_MUSIC -> queryIntents(buildLauncherIntent(Intent.CATEGORY_APP_MUSIC))
                // Games are never found through intents; createEntity assigns this id from the
                // ApplicationInfo flag instead.
                ODX_GAME -> emptyList()
                ODX_CALENDAR -> queryIntents(buildLauncherIntent(Intent.CATEGORY_APP_CALENDAR))
                ODX_MAPS -> queryIntents(buildLauncherIntent(Intent.CATEGORY_APP_MAPS))
                ODX_WALLPAPER -> queryIntents(Intent(Intent.ACTION_SET_WALLPAPER))
                ODX_ALARMS -> queryIntents(Intent(AlarmClock.ACTION_SHOW_ALARMS))
                ODX_CONTACTS -> queryIntents(buildLauncherIntent(Intent.CATEGORY_APP_CONTACTS))
                ODX_NOT_SET -> emptyList()
                else -> emptyList()
            }
        }

        /**
         * Only activities resolved with MATCH_DEFAULT_ONLY count, and entries without activityInfo
         * are dropped.
         */
        private fun queryIntents(intent: Intent) =
            packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).mapNotNull { it?.activityInfo?.let { ComponentName(it.packageName, it.name) } }

        /**
         * Results are appended in order, so a component matched by several intents appears more
         * than once.
         */
        private fun queryIntents(intents: Iterable<Intent>): ArrayList<ComponentName> =
            intents.fold(ArrayList()) { prev, cur -> prev.apply { addAll(queryIntents(cur)) } }

        /**
         * The lowest id wins when a component is in several lists. For example, a browser that is
         * also registered as home returns 0, not 6. The result is -1 when the component is absent,
         * which equals ODX_NOT_SET.
         */
        fun indexOfCategory(cnt: ComponentName) =
            categoryLists.indexOfFirst { it.contains(cnt) }

        companion object {
            const val ODX_NOT_SET = -1
            const val ODX_BROWSER = 0
            const val ODX_GALLERY = 1
            const val ODX_CAMERA = 2
            const val ODX_MESSAGING = 3
            const val ODX_ALARMS = 4
            const val ODX_EMAIL = 5
            const val ODX_HOME = 6
            const val ODX_CALENDAR = 7
            const val ODX_GAME = 8
            const val ODX_DIALER = 9
            const val ODX_MUSIC = 10
            const val ODX_MARKET = 11
            const val ODX_MAPS = 12
            const val ODX_CALCULATOR = 13
            const val ODX_CONTACTS = 14
            const val ODX_NOTES = 15
            const val ODX_SETTINGS = 16
            const val ODX_WALLPAPER = 17
            const val ODX_ICONPACK = 18
            /**
             * Serves as both loop bound and list size, so ids must run from 0 to ODX_COUNT - 1
             * with no gaps.
             */
            const val ODX_COUNT = 19 //update this if you add/remove categories above
        }
    }

    /**
     * Example: with updatedSince 1000, an expires of 1500 becomes loadTime while 900 stays
     * unchanged.
     */
    private fun stampIfUpdated(odeModel: AppRecord) {
        if (odeModel.expires >= updatedSince) odeModel.expires = loadTime
    }

    private fun ensureIcon(info: LauncherActivityInfo, ode: AppRecord) =
        ode.flags hasBit 6 || loadIcon(info, ode, null)

    private infix fun Int.hasBit(odx: Int) = this and (1 shl odx) != 0

    private fun applyLabel(info: LauncherActivityInfo, ode: AppRecord): Boolean {
        if (ode.flags hasBit 5) return false

        // A null system label becomes an empty title and slug and still counts as success.
        val label = info.label?.toString() ?: ""
        val slugger = labelFormatter.slugify(label)
        ode.title = label
        ode.subtitle = slugger
        return true
    }

    /**
     * Rebuilds flags from zero, copying only bits 5 and 6 from the old value. For example, old
     * bits 5 and 8 on a system app in a profile without quiet mode become bits 3 and 5.
     */
    private fun applyFlags(info: LauncherActivityInfo, odeModel: AppRecord) {
        val aInfo = info.applicationInfo
        odeModel.flags = (0
                .setBitIf(isSystemApp(aInfo), 3)
                .setBitIf(isOnExternalStorage(aInfo), 1)
                .setBitIf(AppFlags.isFlagged(aInfo), 7)
                .setBitIf(userChecker.isQuietModeEnabled(info.user), 10)
                or (odeModel.flags and (0 setBit 5 setBit 6)))
    }

    /**
     * Returns the value unchanged when the condition is false, which lets calls chain from 0.
     */
    private fun Int.setBitIf(value: Boolean, odx: Int) =
        if (value) this setBit odx else this

}
