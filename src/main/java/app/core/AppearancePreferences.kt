package app.core

import dralalio.launcher.R
import dralalio.launcher.settings.AppSettings
import dralalio.launcher.util.BrowserLauncher
import dralalio.launcher.util.SdkVersions
import dralalio.launcher.util.SingleLiveEvent
import dralalio.launcher.util.SwitchCaseException
import de.Maxr1998.modernpreferences.preferences.BJTFx39jryXkTmWHCVdS7t
import de.Maxr1998.modernpreferences.preferences.U96GtrbtlQRadxEyv
import de.Maxr1998.modernpreferences.preferences.ilLEK7RroVtYoVzcs
import de.Maxr1998.modernpreferences.preferences.mAQi0FmEhnWc9TY8
import de.Maxr1998.modernpreferences.preferences.qd95dULODjDBYEW9LXwBi4EKj

/**
 * Builds the look category and handles its clicks and the icon size change. A key with no case
 * here throws SwitchCaseException.
 */
class AppearancePreferences(private val settings: AppSettings) : ActionPreference.ClickListener,
    mAQi0FmEhnWc9TY8.ilLEK7RroVtYoVzcs {

    private val launcherCore = settings.getLauncher()

    /**
     * Observers learn about the icon size and desktop label changes through this event, not
     * through the settings notifier.
     */
    val changedKeys = SingleLiveEvent<String>()

    /**
     * These lateinit fields are assigned in buildPreferences. Calling an update*Summary method
     * before that throws UninitializedPropertyAccessException.
     */
    private lateinit var backgroundColorPref: ActionPreference

    private lateinit var onWallpaperColorPref: ActionPreference

    private lateinit var fontPref: ActionPreference
    private lateinit var iconPackPref: ActionPreference

    fun buildPreferences(screen: PreferenceGroup) {
        val category = PreferenceGroup(screen, "key_screen_looks")
        category.setTitle(R.string.pref_category_look)
        category.setSummary(R.string.pref_category_look_summary)
        category.setIcon(R.drawable.ic_outline_brush_24px)
        category.setVisible(false)

        val packPref = ActionPreference("key_icon_pack").apply {
            setTitle(R.string.pref_icon_pack)
            setIcon(R.drawable.ic_outline_squircle_24dp)
            setOnClickListener(this@AppearancePreferences)
            category.addPreference(this)
        }
        iconPackPref = packPref

        mAQi0FmEhnWc9TY8("dralalio.launcher.key.ICON_SIZE_TYPE").apply {
            gYSyq1UKLNcKKvtz(R.string.pref_icon_size)
            XeFnBV04fXAGvTgql4KG(R.drawable.ic_outline_scale_24dp)
            XmRXP35eUl5lGhsqUt9Ozw2aQM4K(-1)
            WGGcDttCkWwKvcRu12rxE(6)
            // boxed so the default-value overload is chosen
            BZScsy15hxPIHfV1S(launcherCore.getIconSize().getSize() as Int?)
            BZScsy15hxPIHfV1S(EmptySummary)
            // The cast picks the overload for this listener type, because the class also
            // implements ActionPreference.ClickListener.
            BZScsy15hxPIHfV1S(this@AppearancePreferences as mAQi0FmEhnWc9TY8.ilLEK7RroVtYoVzcs)
            category.addPreference(this)
        }

        ActionPreference("key_change_font").apply {
            setTitle(R.string.pref_font)
            setIcon(R.drawable.ic_outline_font_24dp)
            setBadge(R.string.pro_badge)
            // The font summary is set here, so buildPreferences never calls updateFontSummary.
            setSummary(launcherCore.getFontManager().getFontName())
            setOnClickListener(this@AppearancePreferences)

            category.addPreference(this)
            this@AppearancePreferences.fontPref = this
        }

        val bgModePref = ActionPreference("key_background_color_mode").apply {
            setTitle(R.string.pref_background_color_mode)
            setIcon(R.drawable.ic_outline_dark_theme)
            setOnClickListener(this@AppearancePreferences)
            category.addPreference(this)
        }
        backgroundColorPref = bgModePref

        ActionPreference("key_change_wallpaper").apply {
            setTitle(R.string.wallpaper_button_text)
            setIcon(R.drawable.ic_outline_image_24px)
            setOnClickListener(this@AppearancePreferences)
            category.addPreference(this)
        }

        qd95dULODjDBYEW9LXwBi4EKj(category, "advanced").apply {
            category.addPreference(this)
            gYSyq1UKLNcKKvtz(R.string.pref_advanced)

            ilLEK7RroVtYoVzcs("key_category_looks_advanced").apply {
                gYSyq1UKLNcKKvtz(R.string.pref_advanced)
                gYSyq1UKLNcKKvtz(false)
                BZScsy15hxPIHfV1S(this)
            }

            ActionPreference("key_wallpaper_folder").apply {
                setTitle(R.string.pref_wallpaper_collection)
                setOnClickListener(this@AppearancePreferences)
                BZScsy15hxPIHfV1S(this)
            }

            val onWallpaperColorPref = ActionPreference("key_on_wallpaper_color_mode").apply {
                setTitle(R.string.pref_on_wallpaper_color_mode)
                setOnClickListener(this@AppearancePreferences)
                BZScsy15hxPIHfV1S(this)
            }
            this@AppearancePreferences.onWallpaperColorPref = onWallpaperColorPref

            U96GtrbtlQRadxEyv("dralalio.launcher.key.USE_BLACK_AS_DARK_THEME").apply {
                gYSyq1UKLNcKKvtz(R.string.pref_use_black_as_dark_theme)
                sdw3Q41QkV(R.string.pref_use_black_as_dark_theme_summary)
                BZScsy15hxPIHfV1S(this@AppearancePreferences)
                BZScsy15hxPIHfV1S(this)
            }
            U96GtrbtlQRadxEyv("dralalio.launcher.key.HIDE_STATUS_BAR").apply {
                gYSyq1UKLNcKKvtz(R.string.pref_hide_status_bar)
                BZScsy15hxPIHfV1S(R.string.pro_badge)
                // These two switches report to settings, so onPreferenceChange has no case for
                // their keys.
                BZScsy15hxPIHfV1S(settings as BJTFx39jryXkTmWHCVdS7t.ilLEK7RroVtYoVzcs)
                BZScsy15hxPIHfV1S(this)
            }
            U96GtrbtlQRadxEyv("dralalio.launcher.key.HIDE_SCROLLBAR_IN_HOME").apply {
                gYSyq1UKLNcKKvtz(R.string.pref_hide_scrollbar)
                sdw3Q41QkV(R.string.pref_hide_scrollbar_description)
                BZScsy15hxPIHfV1S(settings as BJTFx39jryXkTmWHCVdS7t.ilLEK7RroVtYoVzcs)
                BZScsy15hxPIHfV1S(this)
            }
            U96GtrbtlQRadxEyv("dralalio.launcher.key.HIDE_DESKTOP_LABELS").apply {
                gYSyq1UKLNcKKvtz(R.string.pref_hide_favorites_labels)
                sdw3Q41QkV(R.string.pref_hide_favorites_labels_summary)
                BZScsy15hxPIHfV1S(this@AppearancePreferences)
                BZScsy15hxPIHfV1S(this)
            }
            JjghpWPEHqsFINkYogbrvRFlfD()
        }

        // This runs only after every lateinit preference above has been assigned.
        updateIconPackSummary()
        updateBackgroundModeSummary()
        updateTextThemeSummary()
        // The category is built and added after all its children, so the screen gets the complete
        // group.
        screen.addPreference(category.build())
    }

    /**
     * Each click case returns false. Most of them only forward the key to the settings notifier
     * for the host to act on.
     */
    override fun onPreferenceChange(
        pref: ActionPreference,
        args: PreferenceAdapter.PreferenceChangeArgs
    ): Boolean {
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
                // Unlike the other keys, this notification waits for doAfterApply instead of being
                // sent at once.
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
                // The black-theme flag is reloaded before the notification, so listeners read the
                // new value.
                launcherCore.getWallpaperColors().loadUseBlackTheme()
                settings.getNotifier().notifyKeyChanged("dralalio.launcher.key.USE_BLACK_AS_DARK_THEME")
                return false
            }
            "key_change_wallpaper" -> {
                launcherCore.getAnalytics().logEvent("menu_open_wallpaper")
                settings.getNotifier().notifyKeyChanged("key_change_wallpaper")
                return false
            }
            "key_wallpaper_folder" -> {
                BrowserLauncher.openUrl(settings.getLauncher().getCollectionUrl(),
                    R.string.wallpaper_collection_link, args.key)
                launcherCore.getAnalytics().logEvent("pref_wp_folder")
                return false
            }
            "dralalio.launcher.key.HIDE_DESKTOP_LABELS" -> {
                launcherCore.getDesktop().getLabels().setHidden(true)
                changedKeys.sendValue("dralalio.launcher.key.HIDE_DESKTOP_LABELS")
                return false
            }
        }
        // This is reached only when no case above matched and returned.
        throw SwitchCaseException(pref.getKey())
    }

    /**
     * The icon size change returns true, unlike the click cases.
     */
    override fun BZScsy15hxPIHfV1S(pref: mAQi0FmEhnWc9TY8, args: PreferenceAdapter.PreferenceChangeArgs, value: Int): Boolean {
        return when (pref.gYSyq1UKLNcKKvtz()) {
            "dralalio.launcher.key.ICON_SIZE_TYPE" -> {
                launcherCore.getIconSize().setSize(value)
                // Clearing the cache stops icons built at the old size from being reused. It
                // happens before observers are told.
                launcherCore.getIconCache().clear()
                changedKeys.sendValue("dralalio.launcher.key.ICON_SIZE_TYPE")
                launcherCore.getAnalytics().logEvent("pref_icon_size")
                true
            }
            else -> throw SwitchCaseException(pref.gYSyq1UKLNcKKvtz())
        }
    }

    fun updateBackgroundModeSummary() {
        val wallpaperColors = launcherCore.getWallpaperColors()
        backgroundColorPref.setSummary(wallpaperColors.getStringFromArray(wallpaperColors.getDarkBackgroundMode(),
            when {
                SdkVersions.isQOrLater -> R.array.background_theme_mode_string_q
                SdkVersions.isPieOrLater -> R.array.background_theme_mode_string_p
                else -> R.array.background_theme_mode_string
            },
            R.array.background_theme_mode_value
        ))
        // refresh makes the new summary show on the existing preference.
        backgroundColorPref.refresh()
    }

    fun updateTextThemeSummary() {
        val wallpaperColors = launcherCore.getWallpaperColors()

        onWallpaperColorPref.setSummary(wallpaperColors.getStringFromArray(wallpaperColors.getDarkTextMode(),
            R.array.text_theme_mode_string, R.array.text_theme_mode_value))
        onWallpaperColorPref.refresh()
    }

    fun updateFontSummary() {
        fontPref.setSummary(launcherCore.getFontManager().getFontName())
        fontPref.refresh()
    }

    fun updateIconPackSummary() {
        iconPackPref.setSummary(launcherCore.getIconPackManager().getPackName())
        iconPackPref.refresh()
    }

    /**
     * The argument is ignored, so every icon size value gets the same summary.
     */
    object EmptySummary : (Int) -> String {
        override fun invoke(p1: Int): String {
            return ""
        }
    }
}
