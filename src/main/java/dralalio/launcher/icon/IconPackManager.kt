/*
 * Keeps the launcher's icon pack choice in shared preferences, parses a pack's appfilter XML on
 * first use into a per-package cache, and turns app and shortcut icons into PNG bytes or bitmaps
 * for the database. Picking starts in showIconPackPicker, which lists installed packs plus marker
 * rows such as "~none~", "~reset~" and "~dots~" and hands them to IconPackAdapter. A click there
 * either stores a new global pack through setIconPack or changes one item's icon through
 * setCustomIcon or the picker page. setCustomIcon writes on the IO dispatcher and flushes an
 * ItemChangeBatch afterwards. Feed and purchase callbacks, registered at construction, drop a
 * stale cached parse or clear a selection that can no longer be used.
 */
package dralalio.launcher.icon

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.content.pm.LauncherActivityInfo
import android.content.res.Resources
import android.content.res.XmlResourceParser
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Process
import android.os.UserHandle
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.TextUtils
import android.util.ArrayMap
import android.util.Xml
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.DialogBuilder
import app.core.ErrorLogger
import app.core.FeedItem
import app.core.FeedObserver
import app.core.IconPackInfo
import app.core.IconPickerPage
import app.core.ItemChangeBatch
import app.core.LabelUpdate
import app.core.AppRecord
import app.core.PurchaseModel
import app.core.ScaledDrawable
import app.core.ShortcutTarget
import app.core.TileAdapter
import app.core.TileListener
import app.core.WidgetPreviewViewHolder
import app.core.customListAdapter
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.savesystem.AppEntityFactory
import dralalio.launcher.savesystem.ShortcutIconStore
import dralalio.launcher.util.FeatureFlags
import dralalio.launcher.util.SwitchCaseException
import dralalio.launcher.util.applyThemeTint
import dralalio.launcher.util.logException
import dralalio.launcher.util.resolveActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory
import java.io.ByteArrayOutputStream
import java.io.IOException

/**
 * Second name for IconPackManager; code using either name gets the same class.
 */
typealias IconManager = IconPackManager

/**
 * As a FeedObserver it reacts only through the list-level onItemsUpdated; the position-based
 * callbacks further down throw.
 */
class IconPackManager(private val host: LauncherContext) : FeedObserver, PurchaseModel.PurchaseStateListener {

    private val context = host.context
    /**
     * Refers to this same instance, so members reached through it, such as setIconPack and
     * iconPackPackage, are this manager's own.
     */
    private val iconPackSettings = this

    /**
     * Registration happens in the constructor, so feed and purchase callbacks can arrive before
     * any picker is shown.
     */
    init {
        host.itemModel.addObserver(this)
        host.purchaseModel.addListener(this, true)
    }

    /**
     * Offers a store search for icon packs: the market: scheme is tried first, then the web store
     * URL when no activity handles it, and if neither resolves ErrorLogger reports the missing
     * activity instead of the call crashing.
     */
    private fun showNoIconPackDialog(launcherContext: LauncherContext, activity: Activity) {
        DialogBuilder(activity).run {
            title(R.string.dialog_title_get_more_icon_packs)
            message(R.string.dialog_no_icon_pack_text)
            positiveButton(R.string.dialog_no_icon_pack_positive) {
                // The localized pref_icon_pack text becomes the search query in both URLs.
                val searchTerm = launcherContext.context.getString(R.string.pref_icon_pack)
                try {
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=$searchTerm&c=apps")))
                } catch (e: ActivityNotFoundException) {
                    try {
                        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=$searchTerm&c=apps")))
                    } catch (ignored: ActivityNotFoundException) {
                        ErrorLogger.showActivityNotFound(launcherContext.context)
                    }
                }
            }
            negativeButton(android.R.string.cancel)
            show()
        }
    }

    /**
     * Clears the stored selection, which also triggers the icon reload in setIconPack, when the
     * selected package is absent from the given list or is flagged pro-only while the purchase
     * state is not pro. With no selection it returns at once. For example a stored "~dots~"
     * selection is cleared when the list was built with the dots flag off, since that entry is
     * then never added.
     */
    private fun clearMissingPack(list: List<PackageEntry>, iconPackPackage: String?) {
        iconPackPackage ?: return
        val iconPack = list.find { entry -> entry.packageName == iconPackPackage }
        if (iconPack == null || (iconPack.isProOnly && !host.purchaseModel.state.isPro)) {
            iconPackSettings.setIconPack(host, null)
        }
    }

    /**
     * True when at least one item is an IconPackInfo whose component belongs to packageName; feed
     * updates are matched to the selected pack's own app this way.
     */
    private fun hasIconFromPack(packageName: String, items: List<FeedItem>): Boolean {
        return items.any { item -> item is IconPackInfo && item.componentKey.packageName == packageName }
    }

    /**
     * Orders entries by String.compareTo on their labels, which compares UTF-16 code units
     * case-sensitively, so "Zeta Icons" sorts before "alpha icons". The comparator holds no state,
     * so one shared INSTANCE serves every sort.
     */
    private class LabelComparator private constructor() : Comparator<PackageEntry> {
        override fun compare(first: PackageEntry, second: PackageEntry): Int {
            return first.label.compareTo(second.label)
        }

        companion object {
            val INSTANCE = LabelComparator()
        }
    }

    /**
     * Lists installed icon packs by querying activities for each intent action in
     * R.array.icon_pack_launchers. Packages whose label is empty, or that can no longer be found
     * between the query and the label lookup, are skipped.
     */
    private fun loadIconPacks(): MutableList<PackageEntry> {
        // A set, so an equal entry found through a second queried action is kept once, as
        // PackageEntry defines equality.
        val set = HashSet<PackageEntry>()
        val packageManager = context.packageManager
        val queryIntentActivities = ArrayList<ResolveInfo>()
        for (query in context.resources.getStringArray(R.array.icon_pack_launchers)) {
            queryIntentActivities += packageManager.queryIntentActivities(Intent(query), PackageManager.GET_META_DATA)
        }
        queryIntentActivities.forEach { resolveInfo ->
            val packageName = resolveInfo.activityInfo.packageName
            try {
                val applicationLabel = packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA))
                if (!TextUtils.isEmpty(applicationLabel)) {
                    set.add(PackageEntry(packageName, applicationLabel.toString()))
                }
            } catch (ignored: PackageManager.NameNotFoundException) {
            }
        }
        // Sorted by label first; the built-in "~dots~" entry, created with the extra true
        // argument, is then put at index 0 so it stays first whatever its label.
        val list = set.toMutableList().apply { sortWith(LabelComparator.INSTANCE) }
        if (FeatureFlags.isDotsPackEnabled()) {
            list.add(0, PackageEntry("~dots~", context.getString(R.string.icon_pack_dots), true))
        }
        return list
    }

    /**
     * Reads the label stored next to the package by setIconPack; with nothing stored, the
     * localized "none" text is returned.
     */
    val iconPackLabel: String
        get() = host.pref().getString("dralalio.launcher.key.ICON_PACK_LABEL", null)
            ?: context.getString(R.string.icon_pack_none)


    /** Parsed packs by package; a package that cannot be read maps to null. */
    private val packs = HashMap<String, IconPack?>()
    /**
     * Read from resources on each access rather than stored, so later icons use the current
     * dimension value.
     */
    private val iconSize get() = context.resources.getDimensionPixelSize(R.dimen.app_icon_size)

    fun isRoundIcons() = host.pref().getBoolean("dralalio.launcher.key.USE_ROUND_ICONS", false)

    /**
     * Null means no pack is selected; the picker maps its "~none~" row to null before calling
     * setIconPack.
     */
    val iconPackPackage: String?
        get() = host.pref().getString("dralalio.launcher.key.ICON_PACK_PACKAGE", null)

    /** The selected pack, or null when none is selected or it cannot be read. */
    val iconPack: IconPack?
        get() = iconPackPackage?.let { getIconPack(it) }
    /**
     * Same as iconPack: each read looks up the preference again and may parse the pack on first
     * use.
     */
    val current get() = iconPack

    /** With a pack selected, icons it has no entry for get its back, mask and front images. */
    val useIconPack: Boolean
        get() = iconPackPackage != null

    /**
     * Stores the selection (null: none) and re-resolves every app's icon.
     */
    fun setIconPack(host: LauncherContext, entry: PackageEntry?) {
        // Package and label are written through one editor so they change together; apply()
        // updates the in-memory preferences at once and writes to disk in the background, so
        // iconPackPackage already returns the new value when the icon update below runs.
        host.pref().edit()
            .putString("dralalio.launcher.key.ICON_PACK_PACKAGE", entry?.packageName)
            .putString("dralalio.launcher.key.ICON_PACK_LABEL", entry?.label)
            .apply()
        LabelUpdate(host, LabelUpdate.Type.APP_ICONS)
    }

    /**
     * Synchronized because callers run both on the main thread and inside IO coroutines such as
     * setCustomIcon, and HashMap is not safe for concurrent use. A parse that throws is logged and
     * yields null, so callers get a pack or null rather than an exception.
     */
    @Synchronized
    fun getIconPack(packageName: String): IconPack? = packs.getOrPut(packageName) {
        try {
            parseAppFilter(context, packageName)
        } catch (e: Exception) {
            logException(e)
            null
        }
    }

    /** The icon drawn at the launcher's icon size, badged for a work profile. */
    fun createIcon(drawable: Drawable, user: UserHandle): Bitmap? {
        // A size of zero or less is refused, since Bitmap.createBitmap rejects non-positive sizes.
        // For example with an app_icon_size of 48 px the result is a 48 by 48 ARGB_8888 bitmap
        // holding 9216 bytes of pixels.
        val size = iconSize
        if (size <= 0) return null
        // Only a user other than this process's own gets the platform's profile badge.
        val icon = if (user == Process.myUserHandle()) drawable else context.packageManager.getUserBadgedIcon(drawable, user)
        return Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).also {
            // setBounds changes the bounds of the drawable that was passed in, which the caller
            // may still hold.
            icon.setBounds(0, 0, size, size)
            icon.draw(Canvas(it))
        }
    }

    /**
     * The icon of an app as PNG bytes for the App table: the custom source's icon if there is one,
     * else the pack's icon for the activity, else the activity's own icon (with the pack's back,
     * mask and front when [useIconPack]), with the app's install time that the row keeps as its
     * install date. Null when no icon can be drawn.
     */
    fun resolveIcon(info: LauncherActivityInfo, record: AppRecord, pack: IconPack?, customSource: CustomIconSource?, useIconPack: Boolean): IconData? {
        // IconResult uses its own drawable; IconPackSource asks that named pack, so a pack other
        // than the selected one can supply the icon; NoIconSource gives null, which falls through
        // to the activity's own icon with no pack treatment; null or any other source asks the
        // selected pack. With no entry there and useIconPack set, the pack draws the activity icon
        // at iconSize. getIcon(0) asks for the default density; if that is null too, no icon data
        // is produced.
        val drawable = when (customSource) {
            is IconResult -> customSource.drawable
            is IconPackSource -> getIconPack(customSource.packageName)?.getIconFor(info, record)
            NoIconSource -> null
            else -> pack?.getIconFor(info, record)
                ?: if (useIconPack && pack != null) BitmapDrawable(context.resources, pack.getIconPack(this).drawIcon(info.getIcon(0), iconSize)) else null
        } ?: info.getIcon(0) ?: return null
        // Null here when iconSize is not positive, so resolveIcon returns null as well.
        val bitmap = createIcon(drawable, info.user) ?: return null
        val bytes = ByteArrayOutputStream().use {
            // PNG is lossless, so Bitmap.compress ignores the quality value of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
            it.toByteArray()
        }
        return IconData(bytes, info.firstInstallTime)
    }

    /**
     * With item null the rows choose the global pack; with an item they choose that item's icon.
     * After the inserts below the order is "~reset~" when present, "~none~" when present, "~dots~"
     * if enabled, then packs sorted by label.
     */
    fun showIconPackPicker(activity: Activity, item: FeedItem? = null) {
        val packs = loadIconPacks()
        // With the dots feature on, loadIconPacks already holds "~dots~", so the store dialog
        // appears only when the flag is off and no pack is installed.
        if (packs.isEmpty() && !FeatureFlags.isDotsPackEnabled()) {
            showNoIconPackDialog(host, activity)
            return
        }
        // The selection as read here is what the adapter marks as checked and compares against in
        // per-item clicks.
        val iconPack = iconPackSettings.iconPackPackage
        clearMissingPack(packs, iconPack)
        // The "~none~" row appears in the global picker, and for an app item only when the
        // pro-lock flag is on and a pack is selected; its label differs between the two cases.
        if ((item == null || (FeatureFlags.isProIconPackLocked() && item is IconPackInfo && iconPack != null))) {
            val none = context.getString(if (item == null) R.string.icon_pack_none else R.string.edit_icon_no_icon_pack)
            packs.add(0, PackageEntry("~none~", none))
        }
        // isCustomIcon blocks this thread while it reads the database.
        if (item != null && item.isCustomIcon()) {
            val reset = context.getString(R.string.edit_reset_icon)
            packs.add(0, PackageEntry("~reset~", reset))
        }

        val dialog = DialogBuilder(activity).apply { title(if (item == null) R.string.pref_icon_pack else R.string.app_options_edit_icon) }
        // With no pack selected, "~none~" is passed as selected so the None row starts checked in
        // the global picker.
        val adapter = IconPackAdapter(host, dialog, packs, iconPack ?: "~none~", item)
        dialog.customListAdapter(adapter, LinearLayoutManager(activity))
        dialog.negativeButton(android.R.string.cancel)
        // The positive button picks nothing; it opens the store search dialog.
        dialog.positiveButton(R.string.dialog_button_get_more_icon_packs) { showNoIconPackDialog(host, activity) }
        dialog.show()

    }

    /** Whether the item's stored icon was set by hand: bit 6 of its App row, a shortcut's own icon replaced. */
    fun FeedItem.isCustomIcon(): Boolean = runBlocking(Dispatchers.IO) {
        // An App row with flags 65 gives 65 and 64 equal to 64, so bit 6 is set and the icon
        // counts as custom; flags 1 gives 0 and it does not. Shortcut icons are compared by
        // contents, so a stored icon equal byte for byte to the original is not custom. A missing
        // row counts as not custom, and runBlocking holds the caller until the read ends.
        when (this@isCustomIcon) {
            is IconPackInfo -> host.database.appDao().getById(record.id)?.let { it.flags and (1 shl 6) != 0 } ?: false
            is ShortcutTarget -> host.database.secondaryIdDao().getById(record.id)?.let { it.icon != null && !(it.icon contentEquals it.originalIcon) } ?: false
            else -> false
        }
    }

    /**
     * A null source is what setCustomIcon treats as a reset: a shortcut gets a null bitmap passed
     * to ShortcutIconStore, and an app's entity factory receives null.
     */
    private fun resetIcon(item: FeedItem) {
        setCustomIcon(item, null)
    }

    fun setCustomIcon(item: FeedItem, icon: CustomIconSource?) {
        // Runs in the host's coroutine scope; rows are read and written on the IO dispatcher, and
        // the batch is flushed only after that block returns, so listeners see the change once the
        // rows are saved.
        host.launch {
            val transaction = withContext(Dispatchers.IO) {
                // Item types other than IconPackInfo and ShortcutTarget throw SwitchCaseException
                // from inside the IO block.
                val transaction = ItemChangeBatch(host)
                when (item) {
                    is IconPackInfo -> {
                        val appDao = host.database.appDao()
                        val factory = AppEntityFactory(host)
                        val appKey = item.componentKey
                        val info = host.launcherApps.resolveActivity(appKey)
                        // An activity that no longer resolves leaves the row untouched, and the
                        // empty batch is still flushed.
                        if (info != null) {
                            // Exceptions in either branch are logged rather than rethrown, so a
                            // failing icon does not end the coroutine and the batch is still
                            // flushed.
                            try {
                                appDao.getById(item.record.id)?.let { appEntity ->
                                    factory.loadIcon(info, appEntity, icon)
                                    appDao.update(appEntity)
                                    transaction.addChange(ItemChangeBatch.AppUpdate(item, appEntity), false)
                                }
                            } catch (ex: Exception) {
                                logException(ex)
                            }
                        }
                    }
                    is ShortcutTarget -> {
                        val shortcutDao = host.database.secondaryIdDao()
                        val componentKey = item.componentKey
                        try {
                            // Shortcut rows are looked up by entityKey id. Only a pack that is an
                            // AppFilterIconPack can supply a shortcut icon; another pack type, an
                            // unreadable pack, NoIconSource or null give no drawable.
                            shortcutDao.getById(item.entityKey.id)?.let { shortcutEntity ->
                                val drawable = when (icon) {
                                    is IconPackSource -> {
                                        (iconPackSettings.getIconPack(icon.packageName) as? AppFilterIconPack)?.getIcon(shortcutEntity)
                                    }
                                    is IconResult -> {
                                        icon.drawable
                                    }
                                    else -> null
                                }
                                // With no drawable, the shortcut gets a null bitmap.
                                val iconBitmap = drawable?.let { host.iconPackSettings.createIcon(drawable, componentKey.user) }
                                ShortcutIconStore.setIcon(shortcutEntity, iconBitmap)
                                shortcutDao.update(shortcutEntity)
                                transaction.addChange(ItemChangeBatch.ShortcutUpdate(item, shortcutEntity), false)
                            }
                        } catch (ex: Exception) {
                            logException(ex)
                        }
                    }
                    else -> throw SwitchCaseException(item.toString())
                }
                transaction
            }
            transaction.flush()
        }
    }

    /**
     * Opens IconPickerPage for this item and the pack's resources; nothing is stored here.
     */
    fun applyCustomIcon(item: FeedItem, iconResources: IconPackResources) {
        host.adapterFactory.openScreen(IconPickerPage(host, iconResources, item))
    }

    override fun onItemsUpdated(added: List<FeedItem>, modified: List<FeedItem>, removed: List<FeedItem>) {
        val iconPackPackage = iconPackSettings.iconPackPackage
        // Only the selected pack matters; with none selected the update is ignored.
        iconPackPackage ?: return
        // The selected icon pack app was updated: its icons are read again
        if (modified.isNotEmpty() && hasIconFromPack(iconPackPackage, modified)) {
            // Dropping the cache entry makes the next getIconPack call parse the updated
            // appfilter.
            packs.remove(iconPackPackage)
            LabelUpdate(host, LabelUpdate.Type.APP_ICONS)
        }
        // The selected icon pack app was removed
        if (removed.isNotEmpty() && hasIconFromPack(iconPackPackage, removed)) {
            // setIconPack with null also triggers the icon update, so app icons fall back to their
            // own.
            iconPackSettings.setIconPack(host, null)
        }
    }

    /**
     * The position-based callbacks are not supported by this observer and throw if called.
     */
    override fun onItemRemoved(position: Int, item: FeedItem) {
        throw UnsupportedOperationException()
    }

    override fun onItemsUpdated(position: Int, added: List<FeedItem>, removed: List<FeedItem>) {
        throw UnsupportedOperationException()
    }

    /**
     * Returns false for every position.
     */
    override fun acceptsFeed(position: Int): Boolean {
        return false
    }

    override fun onItemAdded(position: Int, item: FeedItem) {
        throw UnsupportedOperationException()
    }

    /**
     * A change in purchase state can make a pro-only selection unusable; the pack list is rebuilt
     * and such a selection cleared.
     */
    override fun purchaseStateChanged(state: PurchaseModel.PurchaseState) {
        val list = loadIconPacks()
        clearMissingPack(list, iconPackSettings.iconPackPackage)
    }

    /**
     * packs is read by position and not changed here, so slots in drawables line up with rows.
     * currentIcon null means the global picker with radio buttons; non-null means per-item mode
     * with the radios hidden.
     */
    class IconPackAdapter(private val host: LauncherContext,
                          private val dialog: DialogBuilder,
                          private val packs: List<PackageEntry>,
                          private val selectedPackage: String,
                          private val currentIcon: FeedItem?,
    ) : RecyclerView.Adapter<IconPackAdapter.IconPackViewHolder>(), TileListener {
        private val packageManager = host.context.packageManager
        /**
         * One slot per row, filled when its load job finishes; a row whose app icon could not be
         * loaded keeps a null slot.
         */
        private val drawables = MutableList<Drawable?>(packs.size) { null }
        private val iconSize = host.context.resources.getDimensionPixelSize(R.dimen.app_icon_size)

        override fun onBindViewHolder(holder: IconPackViewHolder, position: Int) {
            val entry = packs[position]
            holder.captionView.setText(entry.label)
            // A load job starts only when the holder does not already show the cached drawable;
            // marker rows use bundled drawables, other rows load the app icon on the IO
            // dispatcher.
            if (!holder.hasDrawable(drawables[position])) {
                holder.setLoadJob(host.launch {
                    val context = holder.itemView.context
                    val drawable: Drawable? = when (entry.packageName) {
                        "~none~" -> applyThemeTint(context, context.getDrawable(R.drawable.ic_block_white_24dp)!!)
                        "~dots~" -> context.getDrawable(R.drawable.ic_dots_icon_pack)
                        "~reset~" -> applyThemeTint(context, context.getDrawable(R.drawable.ic_replay_black_24dp)!!)
                        else -> withContext(Dispatchers.IO) {
                            val applicationIcon = try {
                                packageManager.getApplicationIcon(entry.packageName)
                            } catch (e: PackageManager.NameNotFoundException) {
                                // The package was uninstalled since the list was built, so the row
                                // shows no icon.
                                return@withContext null
                            }
                            val scale = IconNormalizer.getInstance(iconSize).getScale(applicationIcon)
                            ScaledDrawable(applicationIcon, scale)
                        }
                    }
                    // Cached by position so a later bind of the same row can reuse the drawable.
                    drawables[position] = drawable
                    holder.setIcon(drawable)
                })
            }
            holder.proBadge.visibility = if (entry.isProOnly) View.VISIBLE else View.GONE
            holder.selectorButton.run {
                if (currentIcon == null) {
                    visibility = View.VISIBLE
                    // Only the row whose package equals selectedPackage is checked, for example
                    // "~none~" when nothing is selected.
                    isChecked = entry.packageName == selectedPackage
                } else {
                    visibility = View.GONE
                }
            }
        }

        override fun getItemCount(): Int = packs.size

        override fun onCreateViewHolder(group: ViewGroup, viewType: Int): IconPackViewHolder {
            val view = LayoutInflater.from(group.context).inflate(R.layout.tile_selectable, group, false)
            return IconPackViewHolder(host, this, view)
        }

        override fun setupClickListener(
            holder: TileAdapter.TileViewHolder,
            view: View
        ) {
            // The position is read at click time, so it reflects the row actually tapped.
            view.setOnClickListener { it ->
                val entry = packs[holder.getAdapterPosition()]
                // A pro-only row only shows a toast while the user is not pro, and the dialog
                // stays open.
                if (entry.isProOnly && !host.purchaseModel.state.isPro) {
                    val context = it.getContext()
                    Toast.makeText(context, context.getString(R.string.purchase_pro_required, context.getString(R.string.purchase_pro_title)), Toast.LENGTH_SHORT).show()
                } else {
                    // Per-item mode: "~reset~" resets, "~none~" stores NoIconSource, and a pack
                    // whose resources load opens the picker page. If resources cannot be loaded, a
                    // click on the selected pack for an app only resets a custom icon, and any
                    // other case stores an IconPackSource. For example "~dots~" has no resources,
                    // so with "~dots~" selected and an app item the click resets a custom icon,
                    // otherwise it stores IconPackSource("~dots~").
                    if (currentIcon != null) {
                        host.playbackHolder().release(false)
                        val manager = host.iconPackManager
                        val packageName = entry.packageName
                        if ("~reset~" == packageName) {
                            manager.resetIcon(currentIcon)
                            host.eventLogger.logSimpleEvent("reset_custom_icon")
                        } else if ("~none~" == packageName) {
                            manager.setCustomIcon(currentIcon, NoIconSource)
                        } else {
                            val packResources = loadPackResources(host.context, packageName)
                            if (packResources != null) {
                                // The event name records whether the chosen pack is the globally
                                // selected one.
                                host.eventLogger.logSimpleEvent(if (packageName == selectedPackage) "custom_icon_default_pack" else "custom_icon_different_pack")
                                manager.applyCustomIcon(currentIcon, IconPackResources(host.context, packResources, packageName))
                            } else if (packageName == selectedPackage && currentIcon is IconPackInfo) {
                                if (with(manager) { currentIcon.isCustomIcon() }) {
                                    manager.resetIcon(currentIcon)
                                    host.eventLogger.logSimpleEvent("reset_custom_icon")
                                }
                            } else {
                                manager.setCustomIcon(currentIcon, IconPackSource(packageName))
                            }
                        }
                    } else {
                        // Global mode: "~none~" clears the selection; any other entry, "~dots~"
                        // included, is stored with its package and label.
                        host.iconPackSettings.setIconPack(host, if ("~none~" == entry.packageName) null else entry)
                    }
                    // Every click that passed the pro check closes the dialog.
                    dialog.dismiss()
                }
            }
        }

        /**
         * Adds the pro badge and the radio button from tile_selectable to the tile holder.
         */
        class IconPackViewHolder(host: LauncherContext, listener: TileListener, itemView: View) : WidgetPreviewViewHolder(host, listener, itemView, false) {
            val proBadge: View = itemView.findViewById(R.id.pro_badge)
            val selectorButton: RadioButton = itemView.findViewById(R.id.selector)
        }

    }

    companion object {

        /**
         * The first present attribute among img and img0 to img3 wins; a tag with img1 and img2
         * uses img1 and ignores the rest, and a tag with none gives null.
         */
        private fun readIconAttribute(parser: XmlPullParser): String? {
            return parser.getAttributeValue(null, "img")
                ?: parser.getAttributeValue(null, "img0")
                ?: parser.getAttributeValue(null, "img1")
                ?: parser.getAttributeValue(null, "img2")
                ?: parser.getAttributeValue(null, "img3")
        }

        /**
         * Any failure, including an uninstalled package, yields null instead of an exception.
         */
        private fun loadPackResources(context: Context, packname: String): Resources? {
            return try {
                context.packageManager.getResourcesForApplication(packname)
            } catch (ignored: Exception) {
                null
            }
        }

        @Throws(IOException::class, XmlPullParserException::class)
        fun parseAppFilter(context: Context, packageName: String): IconPack? {
            val resources = loadPackResources(context, packageName) ?: return null
            val parser = openXmlParser(context, resources, packageName, "appfilter")

            var iconBackName: String? = null
            var iconUponName: String? = null
            var iconMaskName: String? = null
            var scaleFactor = 1.0f
            val iconMap = ArrayMap<String, String>()
            while (parser != null && parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType != XmlPullParser.START_TAG)
                    continue
                val name = parser.name ?: continue
                // Errors in one tag are ignored so the rest of the file is still read; a scale tag
                // with factor "0.85" sets 0.85f, while a missing or non-numeric factor throws here
                // and keeps the previous value.
                try {
                    when (name) {
                        "item" -> {
                            val component = parser.getAttributeValue(null, "component")
                            val icon = parser.getAttributeValue(null, "drawable")
                            if (icon != null && component != null) {
                                iconMap[component] = icon
                            }
                        }
                        "iconback" -> iconBackName = readIconAttribute(parser)
                        "iconupon" -> iconUponName = readIconAttribute(parser)
                        "iconmask" -> iconMaskName = readIconAttribute(parser)
                        "scale" -> scaleFactor = parser.getAttributeValue(null, "factor").toFloat()
                    }
                } catch (ignored: Exception) {
                }
            }
            (parser as? XmlResourceParser)?.close()
            // Only an XmlResourceParser is closed before the pack is built; the assets parser
            // reads from an in-memory stream.
            return IconPack(context, resources, packageName, iconMap,
                iconMaskName, iconBackName, iconUponName, scaleFactor)
        }

        /**
         * Prefers the compiled xml resource of that name; getIdentifier returns 0 when it is
         * absent, which switches to name.xml in the pack's assets. A missing package returns null
         * silently, read and parse errors are logged before null is returned, and getXml itself
         * returns null when the resource cannot be read.
         */
        fun openXmlParser(context: Context, resources: Resources, packageName: String, name: String): XmlPullParser? {
            try {
                val resId = resources.getIdentifier(name, "xml", packageName)
                if (resId != 0)
                    return context.packageManager.getXml(packageName, resId, null)
                // Fall back to the xml file in the pack's assets
                val factory = XmlPullParserFactory.newInstance()
                val parser = factory.newPullParser()
                val path = "$name.xml"
                // Read whole and closed here, so no asset stream stays open behind the parser
                val theirXML = resources.assets.open(path).use { it.readBytes() }.inputStream()
                // The asset bytes are decoded as UTF-8.
                parser.setInput(theirXML, Xml.Encoding.UTF_8.toString())
                return parser
            } catch (ignored: PackageManager.NameNotFoundException) {
            } catch (e: IOException) {
                logException(e)
            } catch (e: XmlPullParserException) {
                logException(e)
            }
            return null
        }
    }
}
