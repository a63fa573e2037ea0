/*
 * Builds the nested appearance settings screen and turns clicks and seek-bar moves on its items
 * into side effects and change notices. buildPreferences must run first: it creates every item,
 * keeps four of them in lateinit fields and fills their summaries, and the update methods read
 * those fields. Most clicks are passed on as key notices through the settings notifier, while the
 * label-hiding switch and the icon-size seek bar emit their key on changedKeys. Keys without a
 * matching branch throw SwitchCaseException.
 */
package app.core

import dralalio.launcher.R
import dralalio.launcher.settings.AppSettings
import dralalio.launcher.util.BrowserLauncher
import dralalio.launcher.util.SdkVersions
import dralalio.launcher.util.SingleLiveEvent
import dralalio.launcher.util.SwitchCaseException
import de.Maxr1998.modernpreferences.Preference
import de.Maxr1998.modernpreferences.PreferenceScreen
import de.Maxr1998.modernpreferences.preferences.TwoStatePreference
import de.Maxr1998.modernpreferences.preferences.SwitchPreference
import de.Maxr1998.modernpreferences.preferences.CategoryHeader
import de.Maxr1998.modernpreferences.preferences.SeekBarPreference
import de.Maxr1998.modernpreferences.preferences.CollapsePreference

/**
 * Registered as both the click and the seek listener on its own items, so each callback dispatches
 * on the preference key.
 */
class AppearancePreferences(private val settings: AppSettings) : Preference.OnClickListener,
    SeekBarPreference.OnSeekListener {

    private val launcherCore = settings.launcher

    /**
     * Emits a key after a change that observers must react to; only the label-hiding switch and
     * the icon-size seek bar send here.
     */
    val changedKeys = SingleLiveEvent<String>()

    /**
     * Held so summaries can be refreshed later; it is assigned only inside buildPreferences, and
     * reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var backgroundColorPref: Preference

    private lateinit var onWallpaperColorPref: Preference

    private lateinit var fontPref: Preference
    private lateinit var iconPackPref: Preference

    fun buildPreferences(screen: PreferenceScreen.Builder) {
        // Nested screen builder; every item below goes into it, and it is added to the parent
        // screen as one entry at the end.
        val category = PreferenceScreen.Builder(screen, "key_screen_looks")
        category.setTitleRes(R.string.pref_category_look)
        category.setSummaryRes(R.string.pref_category_look_summary)
        category.setIconRes(R.drawable.ic_outline_brush_24px)

        val packPref = Preference("key_icon_pack").apply {
            setTitleRes(R.string.pref_icon_pack)
            setIconRes(R.drawable.ic_outline_squircle_24dp)
            setClickListener(this@AppearancePreferences)
            category.addPreferenceItem(this)
        }
        iconPackPref = packPref

        SeekBarPreference("dralalio.launcher.key.ICON_SIZE_TYPE").apply {
            setTitleRes(R.string.pref_icon_size)
            setIconRes(R.drawable.ic_outline_scale_24dp)
            setMin(-1)
            // The seek range is -1 through 6; the default is the current icon size, read once when
            // the screen is built.
            setMax(6)
            // boxed so the default-value overload is chosen
            setDefault(launcherCore.getIconSize().getSize() as Int?)
            setFormatter(EmptySummary)
            // The cast picks the overload for this listener type, because the class also
            // implements Preference.OnClickListener.
            setSeekListener(this@AppearancePreferences as SeekBarPreference.OnSeekListener)
            category.addPreferenceItem(this)
        }

        Preference("key_change_font").apply {
            setTitleRes(R.string.pref_font)
            setIconRes(R.drawable.ic_outline_font_24dp)
            setBadgeRes(R.string.pro_badge)
            setSummary(launcherCore.fontManager.getFontName())
            setClickListener(this@AppearancePreferences)

            category.addPreferenceItem(this)
            // Assigned through the outer receiver because this, inside apply, is the Preference.
            this@AppearancePreferences.fontPref = this
        }

        val bgModePref = Preference("key_background_color_mode").apply {
            setTitleRes(R.string.pref_background_color_mode)
            setIconRes(R.drawable.ic_outline_dark_theme)
            setClickListener(this@AppearancePreferences)
            category.addPreferenceItem(this)
        }
        backgroundColorPref = bgModePref

        Preference("key_change_wallpaper").apply {
            setTitleRes(R.string.wallpaper_button_text)
            setIconRes(R.drawable.ic_outline_image_24px)
            setClickListener(this@AppearancePreferences)
            category.addPreferenceItem(this)
        }

        // The advanced items are grouped under this collapse entry, which is added to the category
        // before its children.
        CollapsePreference(category, "advanced").apply {
            category.addPreferenceItem(this)
            setTitleRes(R.string.pref_advanced)

            CategoryHeader("key_category_looks_advanced").apply {
                setTitleRes(R.string.pref_advanced)
                setIncludeInCollapseSummary(false)
                addPreferenceItem(this)
            }

            Preference("key_wallpaper_folder").apply {
                setTitleRes(R.string.pref_wallpaper_collection)
                setClickListener(this@AppearancePreferences)
                addPreferenceItem(this)
            }

            val onWallpaperColorPref = Preference("key_on_wallpaper_color_mode").apply {
                setTitleRes(R.string.pref_on_wallpaper_color_mode)
                setClickListener(this@AppearancePreferences)
                addPreferenceItem(this)
            }
            // The local val shadows the field, so the outer receiver is named to assign it.
            this@AppearancePreferences.onWallpaperColorPref = onWallpaperColorPref

            SwitchPreference("dralalio.launcher.key.USE_BLACK_AS_DARK_THEME").apply {
                setTitleRes(R.string.pref_use_black_as_dark_theme)
                setSummaryRes(R.string.pref_use_black_as_dark_theme_summary)
                setClickListener(this@AppearancePreferences)
                addPreferenceItem(this)
            }
            SwitchPreference("dralalio.launcher.key.HIDE_STATUS_BAR").apply {
                setTitleRes(R.string.pref_hide_status_bar)
                setBadgeRes(R.string.pro_badge)
                // The status-bar and scrollbar switches report through the settings'
                // checked-change listener, not this class, so onClick has no branch for them.
                setCheckedChangeListener(settings as TwoStatePreference.OnCheckedChangeListener)
                addPreferenceItem(this)
            }
            SwitchPreference("dralalio.launcher.key.HIDE_SCROLLBAR_IN_HOME").apply {
                setTitleRes(R.string.pref_hide_scrollbar)
                setSummaryRes(R.string.pref_hide_scrollbar_description)
                setCheckedChangeListener(settings as TwoStatePreference.OnCheckedChangeListener)
                addPreferenceItem(this)
            }
            SwitchPreference("dralalio.launcher.key.HIDE_DESKTOP_LABELS").apply {
                setTitleRes(R.string.pref_hide_favorites_labels)
                setSummaryRes(R.string.pref_hide_favorites_labels_summary)
                setClickListener(this@AppearancePreferences)
                addPreferenceItem(this)
            }
            clearContext()
        }

        // Summaries are filled only now, once the lateinit fields they read have been assigned
        // above.
        updateIconPackSummary()
        updateBackgroundModeSummary()
        updateTextThemeSummary()
        screen.addPreferenceItem(category.build())
    }

    override fun onClick(
        pref: Preference,
        args: PreferenceAdapter.PreferenceViewHolder
    ): Boolean {
        // Every branch returns false; a key with no branch falls through to the throw below.
        when (pref.getKey()) {
            "key_background_color_mode" -> {
                settings.getNotifier().notifyKeyChanged(pref.getKey())
                return false
            }
            "key_on_wallpaper_color_mode" -> {
                settings.getNotifier().notifyKeyChanged(pref.getKey())
                return false
            }
            "key_change_font" -> {
                // The font notice is deferred, so it fires only after the settings have been
                // applied.
                settings.doAfterApply {
                    settings.getNotifier().notifyKeyChanged(pref.getKey())
                }
                return false
            }
            "key_icon_pack" -> {
                settings.getNotifier().notifyKeyChanged(pref.getKey())
                return false
            }
            "dralalio.launcher.key.USE_BLACK_AS_DARK_THEME" -> {
                // Runs before the notice, so the wallpaper colors load the flag before observers
                // react.
                launcherCore.getWallpaperColors().loadUseBlackTheme()
                settings.getNotifier().notifyKeyChanged("dralalio.launcher.key.USE_BLACK_AS_DARK_THEME")
                return false
            }
            "key_change_wallpaper" -> {
                launcherCore.eventLogger.logSimpleEvent("menu_open_wallpaper")
                settings.getNotifier().notifyKeyChanged("key_change_wallpaper")
                return false
            }
            "key_wallpaper_folder" -> {
                // Opens the collection link taken from a string resource, passing the clicked
                // row's view group.
                BrowserLauncher.open(launcherCore.context,
                    launcherCore.context.getString(R.string.wallpaper_collection_link), args.itemViewGroup)
                launcherCore.eventLogger.logSimpleEvent("pref_wp_folder")
                return false
            }
            "dralalio.launcher.key.HIDE_DESKTOP_LABELS" -> {
                // The switch has stored its new value; the home list reads it and shows or hides
                // its labels.
                (launcherCore.screenHost.getLayout() as HomePresenter).updateHideLabels(true)
                changedKeys.sendValue("dralalio.launcher.key.HIDE_DESKTOP_LABELS")
                return false
            }
        }
        // Reached for any key without a branch above, so no unknown key passes silently.
        throw SwitchCaseException(pref.getKey())
    }

    override fun onSeek(pref: SeekBarPreference, args: PreferenceAdapter.PreferenceViewHolder, value: Int): Boolean {
        return when (pref.getKey()) {
            "dralalio.launcher.key.ICON_SIZE_TYPE" -> {
                // The new size is stored before the restart so the rebuilt list uses it; moving
                // the bar to 6 stores 6, then rebuilds.
                launcherCore.getIconSize().setSize(value)
                // Building the list again stops tiles built at the old size from being reused. It
                // happens before observers are told.
                launcherCore.screenHost.restart()
                changedKeys.sendValue("dralalio.launcher.key.ICON_SIZE_TYPE")
                launcherCore.eventLogger.logSimpleEvent("pref_icon_size")
                true
            }
            else -> throw SwitchCaseException(pref.getKey())
        }
    }

    /**
     * Refreshes the background-mode row from darkBackgroundMode, choosing a label array by
     * platform level while the value array stays the same.
     */
    fun updateBackgroundModeSummary() {
        val wallpaperColors = launcherCore.getWallpaperColors()
        backgroundColorPref.setSummary(wallpaperColors.getStringFromArray(wallpaperColors.darkBackgroundMode,
            when {
                // Q is checked first because a Q device also passes the Pie check; on Q both flags
                // hold and the _q labels win, while on Pie only the second holds.
                SdkVersions.isQOrLater -> R.array.background_theme_mode_string_q
                SdkVersions.isPieOrLater -> R.array.background_theme_mode_string_p
                else -> R.array.background_theme_mode_string
            },
            R.array.background_theme_mode_value
        ))
        // Asks the row to bind again so the new summary shows.
        backgroundColorPref.requestRebind()
    }

    /**
     * Works like the background refresh but for darkTextMode, with one label array on every
     * platform.
     */
    fun updateTextThemeSummary() {
        val wallpaperColors = launcherCore.getWallpaperColors()

        onWallpaperColorPref.setSummary(wallpaperColors.getStringFromArray(wallpaperColors.darkTextMode,
            R.array.text_theme_mode_string, R.array.text_theme_mode_value))
        onWallpaperColorPref.requestRebind()
    }

    /**
     * Not called during building, since the font item already gets its summary at creation; like
     * the other update methods, it needs buildPreferences to have run.
     */
    fun updateFontSummary() {
        fontPref.setSummary(launcherCore.fontManager.getFontName())
        fontPref.requestRebind()
    }

    fun updateIconPackSummary() {
        iconPackPref.setSummary(launcherCore.iconPackManager.iconPackLabel)
        iconPackPref.requestRebind()
    }

    /**
     * Formatter that gives the icon-size bar the same blank label for every value, so no number is
     * shown.
     */
    object EmptySummary : (Int) -> String {
        override fun invoke(value: Int): String {
            return ""
        }
    }
}
