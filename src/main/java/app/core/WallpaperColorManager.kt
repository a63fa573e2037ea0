/*
 * Keeps the launcher's look in step with the wallpaper: it stores the wallpaper's colors and
 * dark-background/dark-text flags in preferences, picks the app-wide night mode and the dark-text
 * flag from them, and maps those onto theme resource ids. Construction registers the object as a
 * launcher listener, applies the stored flags at once, then starts an async refresh. The refresh
 * loads a WallpaperTint on the IO dispatcher, writes the result back to preferences, re-applies
 * night mode or text color only when a stored flag changed, and finally publishes the colors
 * through LiveData. The two mode dialogs write the same preference keys and re-run that logic.
 */
package app.core

import android.app.Activity
import android.app.WallpaperManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Point
import android.graphics.Rect
import android.os.IBinder
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.edit
import androidx.lifecycle.MutableLiveData
import dralalio.launcher.R
import dralalio.launcher.core.DeviceConfig
import dralalio.launcher.core.LauncherListener
import dralalio.launcher.util.AppFlags
import dralalio.launcher.util.ViewUtils
import dralalio.launcher.util.SdkVersions
import dralalio.launcher.util.SwitchCaseException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class WallpaperColorManager(val launcher: DeviceConfig) : LauncherListener {
    private val context = launcher.context
    private val preferences = launcher.preferences
    /**
     * Falls back to the default only when nothing usable is stored, so a cold start shows the last
     * saved colors until the refresh finishes.
     */
    var currentWallpaper = WallpaperInfo.getFromPreferences(preferences) ?: WallpaperInfo.getDefault(context)
        private set
    val wallpaperManager: WallpaperManager = WallpaperManager.getInstance(context)
    /**
     * Only updated through postWallpaper, and setWallpaperInfo forwards to it only while it was
     * showing the current wallpaper.
     */
    val wallpaperLiveData = MutableLiveData<WallpaperInfo>()
    /**
     * Receives every new WallpaperInfo from setWallpaperInfo, whatever wallpaperLiveData is
     * showing.
     */
    private val colorLiveData = MutableLiveData<WallpaperInfo>()
    /**
     * Overwritten in init from a preference whose default is false, so this initial true is never
     * observed by callers.
     */
    private var useBlackTheme = true
    private var darkText = false

    /**
     * The stored flags are applied synchronously first so themes are right before the async
     * refresh can change them.
     */
    init {
        launcher.addListener(this)
        loadUseBlackTheme()
        applyNightMode()
        updateDarkText()
        refreshWallpaper()
    }

    // Mode values: 0 follows the wallpaper, 1 is off, 2 is on
    private fun updateDarkText(darkTextMode: Int = this.darkTextMode) {
        // The default argument reads the saved mode; showTextColorDialog passes the new mode
        // before saving it. With mode 0 and a stored dark-text flag of true, darkText becomes
        // true. Any value outside 0..2 throws.
        darkText = when (darkTextMode) {
            0 -> isWallpaperDarkText
            1 -> false
            2 -> true
            else -> throw SwitchCaseException(darkTextMode)
        }
    }

    /**
     * Used to read mode values, not only colors; an index past the array's end throws.
     */
    fun getColorFromArray(index: Int, arrayRes: Int): Int {
        return context.resources.getIntArray(arrayRes)[index]
    }

    /**
     * The index argument is a value looked up in pairRes, and its position there selects the
     * string in arrayRes; the TypedArray is recycled after the read.
     */
    fun getStringFromArray(index: Int, arrayRes: Int, pairRes: Int): String? {
        val array = context.resources.obtainTypedArray(arrayRes)
        val item = array.getString(indexOfColor(index, pairRes))
        array.recycle()
        return item
    }

    protected open fun onStart() {}

    /**
     * Forwards to the onStart hook, which does nothing here and is meant for subclasses.
     */
    override fun onRelease() {
        onStart()
    }

    open fun refreshWallpaper() {
        // A non-forced check, so WallpaperTint receives forceRefresh false.
        checkWallpaperUpdate(false)
    }

    fun openWallpaperPicker(activity: Activity) {
        // Before Nougat there is no admin check and setting is treated as allowed.
        val enabled = isWallpaperSetAllowed
        if (!enabled) {
            Toast.makeText(context, R.string.msg_disabled_by_admin, Toast.LENGTH_SHORT).show()
            return
        }
        val intent = Intent(Intent.ACTION_SET_WALLPAPER)
        val launchedFromRTLLayout = ViewUtils.isRtl
        // The offset extra is 1 when the layout is RTL, otherwise 0.
        intent.putExtra("com.android.launcher3.WALLPAPER_OFFSET", if (launchedFromRTLLayout) 1 else 0)

        // Prefer the configured picker package when it is installed
        val choserPackage: String = context.getString(R.string.wallpaper_picker_package)
        if (!TextUtils.isEmpty(choserPackage) && AppFlags.isPackageInstalled(context.packageManager, choserPackage)) {
            intent.setPackage(choserPackage)
        }
        // Source bounds span the whole display starting at 0,0.
        intent.setSourceBounds(getScreenRect(activity))
        val options = ActivityOptionsCompat.makeCustomAnimation(
            context,
            R.anim.slide_in_bottom, R.anim.slide_out_top
        ).toBundle()
        try {
            // NEW_TASK is added because the start uses the launcher's context rather than the
            // activity.
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), options)
        } catch (e: ActivityNotFoundException) {
            try {
                // Fall back to a chooser across all apps
                intent.setPackage(null)
                context.startActivity(Intent.createChooser(intent, context.getString(R.string.wallpaper_button_text))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), options)
            } catch (e2: ActivityNotFoundException) {
                Toast.makeText(context, R.string.activity_not_found, Toast.LENGTH_SHORT).show()
                Log.w("WallpaperColorManager", String.format("No activity found to handle %s", intent.toString()))
            }
        }
    }

    fun setWallpaperOffsets(binder: IBinder) {
        try {
            // Offsets 0 horizontally and 0.5 vertically; any failure is silently dropped.
            wallpaperManager.setWallpaperOffsets(binder, 0.0f, 0.5f)
        } catch (ignored: Exception) {
        }
    }

    fun sendTapCommand(binder: IBinder, point: Point) {
        wallpaperManager.sendWallpaperCommand(
            binder, WallpaperManager.COMMAND_TAP,
            point.x, point.y, 0, null
        )
    }

    fun postWallpaper(colors: WallpaperInfo) {
        // Skipping equal values avoids waking observers for an unchanged wallpaper.
        if (colors != wallpaperLiveData.value) {
            wallpaperLiveData.value = colors
        }
    }

    fun checkWallpaperUpdate(forceRefresh: Boolean) {
        // Read before launching, so the load compares against the id saved when the check was
        // requested.
        val currentId = wallpaperId
        launcher.launch {
            val wallpaperTint = withContext(Dispatchers.IO) {
                WallpaperTint(
                    this@WallpaperColorManager, context, forceRefresh,
                    currentId
                ).load()
            }
            // A null result means nothing to apply, so preferences and LiveData stay as they are.
            if (wallpaperTint == null) {
                return@launch
            }
            // Both comparisons must run before the edit below, because the getters read the same
            // keys that the edit overwrites.
            val darkThemeChanged = isWallpaperDarkBackground != wallpaperTint.darkBackground
            val darkTextChanged = isWallpaperDarkText != wallpaperTint.darkText
            preferences.edit {
                putInt(
                    "dralalio.launcher.key.WALLPAPER_ID",
                    wallpaperTint.id
                )
                // The colors are saved in the same edit as the id and flags, so they are written
                // together.
                wallpaperTint.colors.save(this)
                if (darkThemeChanged) {
                    putBoolean(
                        "dralalio.launcher.key.WALLPAPER_DARK_BACKGROUND",
                        wallpaperTint.darkBackground
                    )
                }
                if (darkTextChanged) {
                    putBoolean("dralalio.launcher.key.WALLPAPER_DARK_TEXT", wallpaperTint.darkText)
                }
            }
            // Runs after the edit because applyNightMode and updateDarkText read the flags from
            // preferences.
            if (darkThemeChanged) {
                applyNightMode()
            }
            if (darkTextChanged) {
                updateDarkText()
                // Only a text-color change recreates the theme; a background change goes through
                // the night mode instead.
                launcher.themeHandler.recreate()
            }
            setWallpaperInfo(wallpaperTint.colors)
        }
    }

    /**
     * Both modes default to 0, which follows the wallpaper.
     */
    val darkTextMode: Int
        get() = preferences.getInt("dralalio.launcher.key.DARK_TEXT_MODE", 0)
    val darkBackgroundMode: Int
        get() = preferences.getInt("dralalio.launcher.key.DARK_BACKGROUND_MODE", 0)

    /**
     * Linear search that returns the first matching position, or -1 when the value is absent.
     */
    fun indexOfColor(color: Int, arrayRes: Int): Int {
        val array = context.resources.getIntArray(arrayRes)
        for (i in array.indices) {
            if (array[i] == color) {
                return i
            }
        }
        return -1
    }

    fun showBackgroundColorDialog(activity: Activity) {
        val oldMode = darkBackgroundMode
        // The saved mode's position is passed as the preselected item.
        val index = indexOfColor(oldMode, R.array.background_theme_mode_value)
        val builder = DialogBuilder(activity)
        builder.title(R.string.pref_background_color_mode)
        if (SdkVersions.isQOrLater) {
            builder.message(text = activity.getString(R.string.background_color_several_summary,
                activity.getString(R.string.background_color_several)))
        }
        // The label array varies with the SDK level, but a chosen position is always mapped
        // through the same value array.
        DialogListHelper.show(
            builder, if (SdkVersions.isQOrLater) {
                R.array.background_theme_mode_string_q
            } else if (SdkVersions.isPieOrLater) {
                R.array.background_theme_mode_string_p
            } else {
                R.array.background_theme_mode_string
            }, null, null, index
        ) { _: DialogBuilder?, position: Int, _: CharSequence ->
            val newMode = getColorFromArray(position, R.array.background_theme_mode_value)
            // Choosing the mode already saved does nothing.
            if (oldMode != newMode) {
                preferences.edit {
                    putInt("dralalio.launcher.key.DARK_BACKGROUND_MODE", newMode)
                }
                applyNightMode()
            }
        }
        builder.show()
    }

    fun setWallpaperInfo(wallpaperInfo: WallpaperInfo) {
        // Computed before currentWallpaper is replaced: if observers were shown something else
        // through postWallpaper, that value is kept and only colorLiveData changes.
        val showingCurrent = wallpaperLiveData.value == currentWallpaper
        currentWallpaper = wallpaperInfo
        colorLiveData.value = wallpaperInfo
        if (showingCurrent) {
            postWallpaper(wallpaperInfo)
        }
    }

    val isDarkText: Boolean get() = darkText
    val settingsTheme: Int
        get() {
            return if (useBlackTheme) {
                R.style.SettingsTheme_Black
            } else {
                R.style.SettingsTheme
            }
        }
    val detailsTheme: Int
        get() {
            return if (useBlackTheme) {
                R.style.DetailsTheme_Black
            } else {
                R.style.DetailsTheme
            }
        }
    /**
     * Four styles cover each combination of black theme and dark text.
     */
    val homeTheme: Int
        get() {
            return if (useBlackTheme) {
                if (darkText) {
                    R.style.BaseHomeTheme_Extras_Colors_DarkText_Black
                } else {
                    R.style.BaseHomeTheme_Extras_Colors_Black
                }
            } else {
                if (darkText) {
                    R.style.BaseHomeTheme_Extras_Colors_DarkText
                } else {
                    R.style.BaseHomeTheme_Extras_Colors
                }
            }
        }

    /**
     * The getters read the cached field, so a changed preference takes effect only after this is
     * called again.
     */
    fun loadUseBlackTheme() {
        useBlackTheme = preferences.getBoolean("dralalio.launcher.key.USE_BLACK_AS_DARK_THEME", false)
    }

    fun showTextColorDialog(activity: Activity) {
        val oldMode = darkTextMode
        val index = indexOfColor(oldMode, R.array.text_theme_mode_value)
        val builder = DialogBuilder(activity)
        builder.title(R.string.pref_on_wallpaper_color_mode)
        DialogListHelper.show(
            builder, R.array.text_theme_mode_string, null, null, index
        ) { _: DialogBuilder?, position: Int, _: CharSequence ->
            val oldDarkText = isDarkText
            val newMode = getColorFromArray(position, R.array.text_theme_mode_value)
            if (oldMode != newMode) {
                updateDarkText(newMode)
                preferences.edit {
                    putInt("dralalio.launcher.key.DARK_TEXT_MODE", newMode)
                }
                if (oldDarkText != isDarkText) {
                    launcher.themeHandler.recreate()
                }
            }
        }
        builder.show()
    }

    fun suggestWallpaperDimensions() {
        // Runs on IO, and a failed suggestion is reported rather than thrown.
        launcher.launch(Dispatchers.IO) {
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val outSize = Point()
            // getRealSize gives the full display size, system decorations included.
            wm.defaultDisplay.getRealSize(outSize)
            try {
                wallpaperManager.suggestDesiredDimensions(outSize.x, outSize.y)
            } catch (e: Exception) {
                ErrorReporter.logException(e)
            }
        }
    }

    /**
     * -1 when no wallpaper id has been stored yet.
     */
    private val wallpaperId: Int
        get() = preferences.getInt("dralalio.launcher.key.WALLPAPER_ID", -1)

    private val isWallpaperSetAllowed: Boolean
        get() = if (SdkVersions.isNougatOrLater) {
            wallpaperManager.isSetWallpaperAllowed
        } else true

    private val isWallpaperDarkBackground: Boolean
        get() = preferences.getBoolean("dralalio.launcher.key.WALLPAPER_DARK_BACKGROUND", false)
    private val isWallpaperDarkText: Boolean
        get() = preferences.getBoolean("dralalio.launcher.key.WALLPAPER_DARK_TEXT", false)

    // Mode values: 0 follows the wallpaper, 1 is off, 2 is on
    private fun applyNightMode() {
        // With mode 0, a dark wallpaper forces night mode; otherwise Pie and later follow the
        // system and older versions stay light. Other values throw.
        val mode = when (darkBackgroundMode) {
            1 -> AppCompatDelegate.MODE_NIGHT_NO
            2 -> AppCompatDelegate.MODE_NIGHT_YES
            0 -> {
                if (isWallpaperDarkBackground) AppCompatDelegate.MODE_NIGHT_YES else if (SdkVersions.isPieOrLater) AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM else AppCompatDelegate.MODE_NIGHT_NO
            }
            else -> throw SwitchCaseException(darkBackgroundMode)
        }
        AppCompatDelegate.setDefaultNightMode(mode)
    }

    companion object {
        fun create(launcher: DeviceConfig): WallpaperColorManager {
            // Oreo MR1 and later get the LegacyWallpaperColorManager subclass; older versions use
            // this base class.
            return if (SdkVersions.isOreoMr1OrLater) {
                LegacyWallpaperColorManager(launcher)
            } else {
                WallpaperColorManager(launcher)
            }
        }

        fun isDarkMode(context: Context): Boolean {
            // Masks the night bits of uiMode, so only an explicit night setting counts as dark.
            return (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
        }

        private fun getScreenRect(activity: Activity): Rect {
            val windowManager = activity.windowManager
            val windowMetrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(windowMetrics)
            return Rect(0, 0, windowMetrics.widthPixels, windowMetrics.heightPixels)
        }
    }
}
