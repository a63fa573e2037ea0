/*
 * Hosts the launcher's settings screens in a RecyclerView driven by a shared PreferenceAdapter,
 * and turns preference clicks, preference changes and location actions into dialogs, other screens
 * or launcher restarts. Three LiveData streams from the app settings are observed for the lifetime
 * of the activity, each dispatching on a key string or action value. A single app tile is shown as
 * a live preview of the home screen look: its record and icon are loaded off the main thread at
 * startup and stored in two nullable fields. Any later preference change, font import or icon pack
 * switch redraws that tile through updatePreview, which does nothing until loading has produced an
 * IconPackInfo. Requests 5403 and 5404 link outgoing activity launches to their handling in
 * onActivityResult.
 */
package dralalio.launcher.settings

import android.app.Activity
import android.content.Intent
import android.content.pm.LauncherApps
import android.os.Bundle
import android.os.Handler
import android.transition.TransitionManager
import android.view.ContextThemeWrapper
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView

import app.core.AppItem2
import app.core.AppRecord
import app.core.DialogListHelper
import app.core.HomeItemFactory
import app.core.IconPackInfo
import app.core.ItemClickListener
import app.core.ItemLayout
import app.core.MediaScreen
import app.core.OptionDialog
import app.core.PreferenceAdapter
import de.Maxr1998.modernpreferences.PreferenceScreen
import app.core.PreviewViewHolder
import app.core.PrimaryWidgetPreviewScreen
import app.core.SecondaryItem
import app.core.SettingsAction
import app.core.ShortcutSaver
import app.core.WallpaperColorManager

import dralalio.launcher.R
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.icon.IconData
import dralalio.launcher.purchase.ui.PurchaseProActivity
import dralalio.launcher.util.LauncherComponents
import dralalio.launcher.util.LocationUtil
import dralalio.launcher.util.MailHelper
import dralalio.launcher.util.SwitchCaseException
import dralalio.launcher.util.getAttributeData
import dralalio.launcher.util.getAttributeDimension
import dralalio.launcher.util.getAttributeResourceId
import dralalio.launcher.weather.WeatherController

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.rishabhharit.roundedimageview.RoundedImageView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import kotlin.math.max

class SettingsActivity : PreferenceAdapter.PreferenceNavigationListener, AppCompatActivity() {

    private lateinit var previewContainer: FrameLayout
    private lateinit var previewBackground: RoundedImageView
    private lateinit var previewView: ViewGroup
    private lateinit var appBar: AppBarLayout
    private lateinit var collapsingToolbar: CollapsingToolbarLayout
    private lateinit var defaultTitle: String
    private lateinit var recyclerView: RecyclerView
    private lateinit var launcherApp: LauncherContext

    /**
     * Both stay null until the background load in onCreate finishes, and stay null if no matching
     * app record exists; the icon pack observer and updatePreview bail out while they are null.
     */
    private var iconPackInfo: IconPackInfo? = null
    private var previewRecord: AppRecord? = null
    /**
     * Lazy so that it is first read in onCreate after launcherApp is assigned; reading it any
     * earlier would throw because launcherApp is lateinit.
     */
    private val adapter: PreferenceAdapter by lazy { launcherApp.appSettings.getScreenAdapter() }

    // Relies on the listener's default behaviour; the preview tile only needs to be shown.
    private class TileClickListener : ItemClickListener

    override fun onCreate(savedInstanceState: Bundle?) {
        val launcherApp = LauncherApplication.get(this)
        this.launcherApp = launcherApp
        // The theme is set before super.onCreate and setContentView so the inflated views pick it
        // up.
        setTheme(launcherApp.themes.settingsTheme)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        appBar = findViewById(R.id.settings_appbar)
        collapsingToolbar = findViewById(R.id.settings_collapsing_toolbar)

        val recyclerView = findViewById<RecyclerView>(R.id.settings_recycler)
        recyclerView.layoutAnimation = AnimationUtils.loadLayoutAnimation(this, R.anim.settings_layout_fall_down)
        recyclerView.adapter = adapter
        this.recyclerView = recyclerView

        previewContainer = findViewById(R.id.hsi_preview_container)
        previewBackground = findViewById(R.id.hsi_preview_background)
        previewView = previewContainer.findViewById(R.id.hsi_preview)

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Non-pro users get the free version name appended to the title; the result is kept as the
        // fallback title for screens without their own.
        var title = this.title.toString()
        if (!launcherApp.purchaseModel.state.isProUser) {
            title = getString(R.string.concatenation_dot, getTitle(), getText(R.string.free_version_name))
        }
        this.defaultTitle = title

        val logo = findViewById<ImageView>(R.id.settings_logo)
        // Fades the logo out as the app bar collapses
        appBar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout: AppBarLayout, verticalOffset: Int ->
            val alpha = 1F + 1.6F * verticalOffset.toFloat() / appBar.height.toFloat()
            logo.alpha = max(0F, alpha * alpha)
        })

        adapter.setListener(this)
        val settings = launcherApp.appSettings
        // Receives the key of each preference action; each branch either opens a dialog in place
        // or hands off to the launcher and closes this activity. Unknown keys fall through with no
        // effect.
        settings.settingsChanges.observe(this, Observer<String> { key ->
            when (key) {
                "key_new_year" -> {
                    // The activity is closed before the launcher restart, then the HomeItemFactory
                    // becomes the current playback item.
                    finish()
                    launcherApp.screenHost.restart()
                    launcherApp.playbackHolder().setCurrent(HomeItemFactory(launcherApp))
                }
                "key_widgets" -> {
                    // The activity only closes when openIfSafe reports that the widget preview
                    // screen was opened.
                    if (PrimaryWidgetPreviewScreen.openIfSafe(launcherApp)) {
                        finish()
                    }
                }
                "key_icon_pack" -> {
                    launcherApp.iconPackSettings.showIconPackPicker(this)
                }
                "key_hidden_apps" -> {
                    finish()
                    launcherApp.screenHost.clear()
                    launcherApp.eventLogger.logSimpleEvent("menu_open_hidden_apps")
                }
                "key_temperature_units" -> {
                    val isMetric = WeatherController.isMetric(launcherApp.preferences)
                    // The xor flips the index: metric gives 1 and then 0, imperial gives 0 and
                    // then 1, so entry 0 of use_metric stands for metric, matching useMetric =
                    // selected == 0 below.
                    val selectedIndexInitial = if (isMetric) 1 else 0
                    val selectedIndex = selectedIndexInitial xor 1
                    val dialog = OptionDialog(this)
                    dialog.title(R.string.pref_weather_units)
                    DialogListHelper.setItems(dialog, res = R.array.use_metric, initialSelection = selectedIndex) { _, selected, _ ->
                        val useMetric = selected == 0
                        // The preference is written only when the choice differs from the stored
                        // value, so re-picking the current option triggers no change event.
                        if (isMetric != useMetric) {
                            val editor = launcherApp.preferences.edit()
                            editor.putBoolean("dralalio.launcher.key.USE_METRIC_UNITS", useMetric)
                            editor.apply()
                        }
                    }
                    dialog.show()
                }
                "key_mail" -> {
                    MailHelper.send(launcherApp, this)
                }
                "KEY_MOVE_HOME" -> {
                    finish()
                    launcherApp.screenHost.restart()
                    // The secondary item is set 500 ms after the restart rather than straight
                    // away.
                    Handler().postDelayed({
                        launcherApp.playbackHolder().setCurrent(SecondaryItem(launcherApp))
                    }, 500)
                }
                "dralalio.launcher.key.USE_BLACK_AS_DARK_THEME" -> {
                    // Recreation is requested only while dark mode is active.
                    if (WallpaperColorManager.isDarkMode(this)) {
                        launcherApp.recreateNotifier.requestRecreate()
                        recreate()
                    }
                }
                "key_background_color_mode" -> {
                    launcherApp.themes.showBackgroundColorDialog(this)
                }
                "key_on_wallpaper_color_mode" -> {
                    launcherApp.themes.showTextColorDialog(this)
                }
                "key_change_wallpaper" -> {
                    launcherApp.themes.openWallpaperPicker(this)
                }
                "key_custom_category" -> {
                    launcherApp.feeds.sync()
                    launcherApp.screenHost.restart()
                    finish()
                }
                "key_change_font" -> {
                    val dialog = OptionDialog(this)
                    dialog.title(R.string.pref_font)
                    val items = listOf(getString(R.string.font_name_default), getString(R.string.font_name_fallback))
                    // With waitForPositiveButton false the callback fires on tap, which is why the
                    // dialog is dismissed by hand at the end of the callback.
                    DialogListHelper.setItems(
                            dialog,
                            items = items,
                            initialSelection = if (launcherApp.fontManager.isCustomFont) 1 else 0,
                            waitForPositiveButton = false
                    ) { _, selected, _ ->
                        if (selected == 0) {
                            // Picking the default while already on the default skips the reset and
                            // only refreshes the preview.
                            if (launcherApp.fontManager.isCustomFont) {
                                launcherApp.fontManager.reset()
                                launcherApp.appSettings.fontChanged()
                                launcherApp.recreateNotifier.requestRecreate()
                            }
                            updatePreview()
                        } else {
                            // Request code 5404 is matched in onActivityResult, which imports the
                            // picked file.
                            startActivityForResult(launcherApp.fontManager.pickerIntent, 5404)
                            Toast.makeText(this, R.string.font_file_types, Toast.LENGTH_LONG).show()
                        }
                        dialog.dismiss()
                    }
                    dialog.negativeButton(android.R.string.cancel)
                    dialog.show()
                }
                "key_analytics" -> {
                    launcherApp.eventLogger.requestConsent(this)
                }
                "key_add_shortcut" -> {
                    launcherApp.screenHost.openScreen(ShortcutSaver(launcherApp))
                    finish()
                }
                "dralalio.launcher.key.GOOGLE_BUTTON" -> {
                    val dialog = OptionDialog(this)
                    dialog.title(R.string.pref_google_button)
                    dialog.message(R.string.dialog_google_button_text)
                    dialog.positiveButton(android.R.string.ok) {
                        // nothing
                    }
                    dialog.show()
                }
                "KEY_EDIT_MEDIA" -> {
                    // Non-pro users are sent to the purchase screen and this activity stays open;
                    // pro users move to the media screen.
                    if (!launcherApp.purchaseModel.state.isProUser) {
                        PurchaseProActivity.launch(launcherApp, this)
                    } else {
                        launcherApp.screenHost.openScreen(MediaScreen(launcherApp))
                        finish()
                    }
                }

            }
        })
        // Fires on stored preference changes; only an icon pack change needs the icon reloaded
        // first, every other key just redraws the preview.
        settings.preferenceWatcher.changedKeys.observe(this, Observer<String> {
            when (it) {
                "dralalio.launcher.key.ICON_PACK_PACKAGE" -> {
                    // Until the startup load has filled both fields there is nothing to reload.
                    val iconPackInfo = this.iconPackInfo ?: return@Observer
                    val previewRecord = this.previewRecord ?: return@Observer
                    // Reload the preview icon from the newly selected icon pack
                    lifecycleScope.launch {
                        val result = withContext(Dispatchers.IO) {
                            // Takes the first launcher activity of the preview package for the
                            // current user and resolves its icon through the current pack; the
                            // icon is turned into bytes on the IO dispatcher.
                            val previewItem = getSystemService(LauncherApps::class.java).getActivityList(iconPackInfo.packageName, launcherApp.user).firstOrNull()
                            if (previewItem != null) {
                                val pack = launcherApp.iconPacks.current
                                val icon = launcherApp.iconPacks.resolveIcon(previewItem, previewRecord, pack, null, false)
                                icon?.toBytes()
                            } else {
                                null
                            }
                        }
                        // A failed lookup stores null, replacing the previous icon.
                        iconPackInfo.icon = result?.let { IconData.fromBytes(it) }
                        updatePreview()
                    }
                }
                else -> {
                    updatePreview()
                }
            }
        })
        // Any action value beyond the three handled ones throws with its ordinal.
        settings.locationChanges.observe(this, Observer<SettingsAction> { action ->
            when (action) {
                SettingsAction.LAUNCHER_LOCATION_PERMISSION_REQUEST -> {
                    LocationUtil.requestLocationPermission(this)
                }
                SettingsAction.OPEN_LOCATION_CHOOSER -> {
                    launcherApp.glanceController.weatherController?.openLocationChooser(this)
                }
                SettingsAction.LAUNCH_PRO_UPGRADE -> {
                    PurchaseProActivity.launch(launcherApp, this)
                }
                else -> throw SwitchCaseException(action.ordinal)
            }
        })

        // Loads the app shown in the home screen preview
        lifecycleScope.launch {
            // The database lookup and repository read run on the IO dispatcher; updatePreview then
            // runs back on the main thread once both fields are set.
            withContext(Dispatchers.IO) {
                // This runs on the IO dispatcher. If no app matches, previewRecord stays null
                // and so does iconPackInfo.
                previewRecord = launcherApp.database.appDao().getByPackageClassUser(
                        LauncherComponents.getPreviewComponent().packageName,
                        LauncherComponents.getPreviewComponent().className,
                        launcherApp.users.getSerialNumberForUser(launcherApp.user)
                )
                // The record's position is used as the repository key; the as? cast leaves
                // iconPackInfo null when the item there is not an IconPackInfo.
                iconPackInfo = previewRecord?.position?.let { launcherApp.appRepository.getItem(it) as? IconPackInfo }
            }
            updatePreview()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow follows the same path as the back button, so it also steps back
        // through nested preference screens first.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return false
    }

    override fun onBackPressed() {
        // navigateBack returning true means the adapter moved to a parent screen; only at the root
        // does the activity close and the launcher restart.
        if (adapter.navigateBack()) {
            return
        }
        super.onBackPressed()
        launcherApp.screenHost.restart()
    }

    override fun finish() {
        super.finish()
        // Because every finish call in this class goes through here, all exits, including those
        // from the observers, use the same slide animation.
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom)
    }

    override fun onScreenChanged(screen: PreferenceScreen, animate: Boolean) {
        // The title is set from the app bar's message queue rather than inline; a title resource
        // wins over a plain title, and the free or pro default is used when neither is set.
        appBar.post {
            if (screen.titleRes != -1) {
                collapsingToolbar.title = getString(screen.titleRes)
            } else if (screen.title.isNotEmpty()) {
                collapsingToolbar.title = screen.title
            } else {
                collapsingToolbar.title = defaultTitle
            }
        }
        adapter.applyScrollState(recyclerView)
        // The preview tile is shown only on the screen keyed key_screen_looks.
        previewContainer.visibility = if (screen.key == "key_screen_looks") View.VISIBLE else View.GONE
        recyclerView.scheduleLayoutAnimation()
    }

    public override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the grant results so LocationUtil can act on the permission request made from
        // the location actions.
        LocationUtil.onRequestPermissionsResult(this, launcherApp, requestCode, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 5403 is handled by LocationUtil; 5404 is the font picker launched from the
        // key_change_font dialog.
        if (requestCode == 5403) {
            LocationUtil.onActivityResult(launcherApp, this, requestCode, resultCode, data)
        } else if (requestCode == 5404) {
            // A cancelled picker leaves the font unchanged and skips the preview refresh.
            if (resultCode != Activity.RESULT_OK) {
                return
            }
            val uri = data?.data
            // A missing uri counts as a failure, so the error toast is shown.
            val success = uri?.let {
                launcherApp.fontManager.importFont(it)
            } ?: false
            if (success) {
                launcherApp.appSettings.fontChanged()
                launcherApp.recreateNotifier.requestRecreate()
            } else {
                Toast.makeText(this, R.string.error_font_invalid, Toast.LENGTH_SHORT).show()
            }
            updatePreview()
        }
    }

    override fun onStart() {
        super.onStart()
        // Settings and purchase state are refreshed on every start, not only on first creation.
        launcherApp.appSettings.refresh()
        launcherApp.purchaseModel.startRefresh()
    }

    private fun updatePreview() {
        // Nothing is drawn while iconPackInfo is null, that is before the startup load finishes or
        // when no preview app was found.
        val preview = iconPackInfo

        if (preview != null) {
            val theme = launcherApp.themes.homeTheme
            val contextWrapper = ContextThemeWrapper(this, theme)
            // Home-screen attributes are read through a wrapper themed with the home theme, so the
            // preview matches the home screen rather than this activity's settings theme.
            val backgroundId = contextWrapper.getAttributeResourceId(R.attr.previewBackgroundDrawable)
            previewBackground.setImageDrawable(getDrawable(backgroundId))
            // A new view holder is built over the same previewView on each call, and the delayed
            // transition animates the rebind.
            val viewHolder = PreviewViewHolder(launcherApp, TileClickListener(), previewView)
            TransitionManager.beginDelayedTransition(viewHolder.itemView as ViewGroup)
            val item = AppItem2(launcherApp, 0, ItemLayout.TEXT, 0, preview)
            // The label setting is read on each redraw so toggling it is reflected immediately.
            item.hideLabels = launcherApp.preferences.getBoolean("dralalio.launcher.key.HIDE_DESKTOP_LABELS", false)
            item.bind(viewHolder)
            val titleView = viewHolder.titleView!!
            titleView.setTextColor(contextWrapper.getAttributeData(R.attr.onWallpaperColor))
            titleView.setShadowLayer(
                    contextWrapper.getAttributeDimension(android.R.attr.shadowRadius),
                    contextWrapper.getAttributeDimension(android.R.attr.shadowDx),
                    contextWrapper.getAttributeDimension(android.R.attr.shadowDy),
                    contextWrapper.getAttributeData(R.attr.shadowColorOnWallpaper)
            )
            titleView.typeface = launcherApp.fontManager.currentTypeface
        }
    }

    override fun onDestroy() {
        // Clearing the listener and detaching the adapter drops the links between the adapter and
        // this activity and its views before destruction.
        adapter.setListener(null)
        recyclerView.adapter = null
        super.onDestroy()
    }
}
