/*
 * Builds the launcher's nested features settings screen and reacts to clicks and switch toggles on
 * it. buildScreen fills a features sub-screen with a home header, a home-widget sub-screen and a
 * general header, then attaches the result to the given screen. The home-widget sub-screen holds
 * either a weather sub-screen for pro users or a locked weather entry. Each item hands its events
 * either to the AppSettings instance or to this object's onClick and onCheckedChanged, which
 * dispatch on the preference key and throw for any key they do not list. Some built preferences
 * are kept in fields, so the sync, update and notification-dots code only works on them after
 * buildScreen has run.
 */
package app.core

import android.os.Build
import android.text.format.DateFormat
import dralalio.launcher.R
import dralalio.launcher.settings.AppSettings
import dralalio.launcher.util.BrowserLauncher
import dralalio.launcher.util.DeviceChecks
import dralalio.launcher.util.FeatureFlags
import dralalio.launcher.util.SwitchCaseException
import dralalio.launcher.util.getDensity
import dralalio.launcher.weather.WeatherController
import de.Maxr1998.modernpreferences.Preference
import de.Maxr1998.modernpreferences.PreferenceScreen
import de.Maxr1998.modernpreferences.preferences.TwoStatePreference
import de.Maxr1998.modernpreferences.preferences.ImagePreference
import de.Maxr1998.modernpreferences.preferences.SwitchPreference
import de.Maxr1998.modernpreferences.preferences.CategoryHeader

/**
 * One instance is both the source of the screen and the click and checked-change listener for many
 * of the items it builds, while settings supplies the launcher, prefs, weatherActions and the pro
 * dialog used by the handlers.
 */
class PreferenceScreenBuilder(private val settings: AppSettings) :
    Preference.OnClickListener, TwoStatePreference.OnCheckedChangeListener {
    /**
     * The weather location and units fields are filled by buildScreen only on the pro path and
     * stay null otherwise, which makes updateUnitsSummary and updateWeatherSummary do nothing.
     */
    private var weatherUnitsPref: Preference? = null
    private var weatherLocationPref: Preference? = null
    /**
     * Set only when FeatureFlags.isSesameSupported() was true during buildScreen.
     */
    private var sesamePref: SwitchPreference? = null
    /**
     * Assigned on every buildScreen, and onCheckedChanged uses it to mirror the notification-dots
     * switch.
     */
    private var mediaPlayerPref: SwitchPreference? = null
    private val launcher = settings.launcher

    /**
     * Re-aligns the non-persistent KEY_SESAME switch with the current notification-access grant,
     * rebinding only when the shown state differs. It must run after a buildScreen that created
     * that switch, because sesamePref is read with !! and a null throws NullPointerException.
     */
    fun syncNotificationAccess() {
        val granted = launcher.notificationAccess().isEnabled()
        val sesame = sesamePref!!
        if (sesame.getChecked() != granted) {
            sesame.setChecked(granted)
            sesame.requestRebind()
        }
    }

    /**
     * Items appear in the order they are added, so moving a block moves it on screen. Each
     * sub-screen Builder is built and added to its parent only after its own items, and that order
     * is kept for every nested level.
     */
    fun buildScreen(screen: PreferenceScreen.Builder) {
        val featuresCategory = PreferenceScreen.Builder(screen, "")
        featuresCategory.setTitleRes(R.string.pref_category_features)
        featuresCategory.setSummaryRes(R.string.pref_category_features_summary)
        featuresCategory.setIconRes(R.drawable.ic_round_star_border_24px)
        featuresCategory.setCenterIcon(false)

        val homeHeader = CategoryHeader("KEY_FEATURES_CATEGORY_HOME")
        homeHeader.setTitleRes(R.string.pref_category_features_home)
        featuresCategory.addPreferenceItem(homeHeader)

        val widgetCategory = PreferenceScreen.Builder(featuresCategory, "")
        widgetCategory.setTitleRes(R.string.pref_category_home_widget)
        widgetCategory.setSummaryRes(R.string.pref_category_home_widget_summary)
        widgetCategory.setIconRes(R.drawable.ic_outline_at_a_glance_24dp)
        widgetCategory.setCenterIcon(false)
        widgetCategory.setCollapseIcon(true)
        // Pro state is read once per build, so the screen shows the weather sub-screen or the
        // locked entry according to its value at that moment.
        if (launcher.purchaseModel.state.isProUser) {
            val weatherCategory = PreferenceScreen.Builder(widgetCategory, "")
            weatherCategory.setTitleRes(R.string.pref_weather)
            weatherCategory.setIconRes(R.drawable.ic_outline_filter_drama_24px)
            weatherCategory.setBadgeRes(R.string.pro_badge)
            weatherCategory.setCollapseIcon(true)
            weatherCategory.setCenterIcon(false)
            // This key is the dependency target of the units entry below, which therefore follows
            // this switch's checked state, and checked changes go to settings rather than to this
            // class.
            SwitchPreference("dralalio.launcher.key.WEATHER_ENABLED").apply {
                setTitleRes(R.string.pref_weather)
                setCheckedChangeListener(settings)
                weatherCategory.addPreferenceItem(this)
            }
            Preference("key_weather_location").apply {
                setTitleRes(R.string.pref_weather_location)
                setIconRes(R.drawable.ic_outline_location_on_24px)
                setClickListener(this@PreferenceScreenBuilder)
                weatherCategory.addPreferenceItem(this)
                // Kept so that updateWeatherSummary can later refresh the location summary.
                weatherLocationPref = this
            }
            Preference("key_temperature_units").apply {
                setTitleRes(R.string.pref_weather_units)
                setClickListener(this@PreferenceScreenBuilder)
                setIconRes(R.drawable.ic_straighten_24px)
                setDependency("dralalio.launcher.key.WEATHER_ENABLED")
                weatherCategory.addPreferenceItem(this)
                weatherUnitsPref = this
            }
            ImagePreference("key_weather_powered_by").apply {
                setImageRes(R.mipmap.powered_by_dark_sky)
                // Caps the attribution image at 36 dp converted to pixels, for example density
                // 2.75 gives 99 px, and toInt drops any fraction.
                setMaxImageHeight((36 * settings.launcher.context.getDensity()).toInt())
                setClickListener(this@PreferenceScreenBuilder)
                weatherCategory.addPreferenceItem(this)
            }
            widgetCategory.addPreferenceItem(weatherCategory.build())
        } else {
            // Without pro, weather is shown as a locked entry that opens the pro dialog
            Preference("key_weather_locked").apply {
                setTitleRes(R.string.pref_weather)
                setIconRes(R.drawable.ic_outline_filter_drama_24px)
                setBadgeRes(R.string.pro_badge)
                widgetCategory.setCollapseIcon(true)
                setClickListener(this@PreferenceScreenBuilder)
                widgetCategory.addPreferenceItem(this)
            }
        }
        // Checked changes go to settings, so onCheckedChanged needs no branch for this key.
        SwitchPreference("dralalio.launcher.key.SHOW_BATTERY").apply {
            setTitleRes(R.string.pref_show_battery)
            setBadgeRes(R.string.pro_badge)
            setIconRes(R.drawable.ic_outline_battery_24dp)
            setCheckedChangeListener(settings)
            widgetCategory.addPreferenceItem(this)
        }
        Preference("key_widgets").apply {
            // The title resource comes from the widgets component at runtime rather than a fixed
            // string.
            setTitleRes(launcher.widgets.titleResId)
            setIconRes(R.drawable.ic_outline_widgets_24px)
            setClickListener(this@PreferenceScreenBuilder)
            widgetCategory.addPreferenceItem(this)
        }
        // Defaults to on and depends on the NOTIFICATION_DOTS switch added later under the general
        // header, and onCheckedChanged also sets its checked state to match that switch.
        SwitchPreference("dralalio.launcher.key.SHOW_MEDIA_PLAYER").apply {
            setDefaultValue(true)
            setTitleRes(R.string.pref_media_player)
            setSummaryRes(R.string.pref_media_player_summary)
            setSummaryDisabledRes(R.string.pref_media_player_summary_disabled)
            setIconRes(R.drawable.ic_play_circle_outline_24px)
            setCheckedChangeListener(this@PreferenceScreenBuilder)
            setDependency("dralalio.launcher.key.NOTIFICATION_DOTS")
            widgetCategory.addPreferenceItem(this)
            mediaPlayerPref = this
        }
        // Registered with a click listener, not a checked-change listener, so onClick's restart
        // branch handles this key.
        SwitchPreference("dralalio.launcher.key.SHOW_CLOCK").apply {
            setTitleRes(R.string.pref_show_clock)
            setDefaultValue(true)
            setClickListener(this@PreferenceScreenBuilder)
            widgetCategory.addPreferenceItem(this)
        }
        // The AM/PM switch exists only when the device uses the 12-hour format, so on 24-hour
        // devices its key never reaches onClick.
        if (!DateFormat.is24HourFormat(launcher.context)) {
            SwitchPreference("dralalio.launcher.key.SHOW_AM_PM").apply {
                setTitleRes(R.string.pref_show_am_pm)
                setDefaultValue(true)
                setClickListener(this@PreferenceScreenBuilder)
                widgetCategory.addPreferenceItem(this)
            }
        }
        SwitchPreference("dralalio.launcher.key.SHOW_CALENDAR").apply {
            setTitleRes(R.string.pref_show_date)
            setDefaultValue(true)
            setClickListener(this@PreferenceScreenBuilder)
            widgetCategory.addPreferenceItem(this)
        }
        featuresCategory.addPreferenceItem(widgetCategory.build())

        // Clicks only mark this key changed through settings.prefs.
        Preference("KEY_EDIT_MEDIA").apply {
            setTitleRes(R.string.category_music_v2)
            setSummaryRes(R.string.app_options_music_summary)
            setIconRes(R.drawable.ic_outline_music_note_24px)
            setBadgeRes(R.string.pro_badge)
            setClickListener(this@PreferenceScreenBuilder)
            featuresCategory.addPreferenceItem(this)
        }

        SwitchPreference("dralalio.launcher.key.SHOW_MOST_USED_APPS").apply {
            setDefaultValue(true)
            setTitleRes(R.string.pref_show_most_used)
            setSummaryRes(R.string.app_options_suggestions_add_summary)
            setIconRes(R.drawable.ic_outline_clock_24dp)
            setClickListener(this@PreferenceScreenBuilder)
            featuresCategory.addPreferenceItem(this)
        }
        SwitchPreference("dralalio.launcher.key.GOOGLE_BUTTON").apply {
            setTitleRes(R.string.pref_google_button)
            setSummaryRes(R.string.pref_google_button_summary)
            setCheckedChangeListener(settings)
            featuresCategory.addPreferenceItem(this)
        }
        // Has no listener from this class, so neither handler needs a branch for it.
        SwitchPreference("dralalio.launcher.key.HOME_SEARCH").apply {
            setTitleRes(R.string.pref_home_search)
            featuresCategory.addPreferenceItem(this)
        }
        Preference("KEY_MOVE_HOME").apply {
            setTitleRes(R.string.pref_move_home_list)
            setClickListener(this@PreferenceScreenBuilder)
            featuresCategory.addPreferenceItem(this)
        }

        val generalHeader = CategoryHeader("KEY_FEATURES_CATEGORY_GENERAL")
        generalHeader.setTitleRes(R.string.pref_category_features_misc)
        featuresCategory.addPreferenceItem(generalHeader)

        // Handled by this class, and the handler also sets the media player switch.
        SwitchPreference("dralalio.launcher.key.NOTIFICATION_DOTS").apply {
            setDefaultValue(true)
            setTitleRes(R.string.pref_notifications)
            setIconRes(R.drawable.ic_outline_message_24px)
            setCheckedChangeListener(this@PreferenceScreenBuilder)
            featuresCategory.addPreferenceItem(this)
        }
        Preference("key_hidden_apps").apply {
            setTitleRes(R.string.category_blacklist)
            setIconRes(R.drawable.ic_outline_eye_crossed_24dp)
            setClickListener(this@PreferenceScreenBuilder)
            featuresCategory.addPreferenceItem(this)
        }
        Preference("key_add_shortcut").apply {
            setTitleRes(R.string.pref_add_shortcut)
            setIconRes(R.drawable.ic_baseline_link_24px)
            setClickListener(this@PreferenceScreenBuilder)
            featuresCategory.addPreferenceItem(this)
        }
        // From Android 9 the system locks the screen for the launcher, so the root way is offered
        // only before it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            SwitchPreference("dralalio.launcher.key.LOCK_SCREEN_ACTION_ENABLED").apply {
                setTitleRes(R.string.pref_lock_screen_implementation)
                val desc = launcher.context.getString(R.string.pref_lock_screen_implementation_summary)
                // Without root the summary is the root-required notice joined to the description
                // through the concatenation_dot format, and with root it is the description alone.
                setSummary(
                    if (!DeviceChecks.hasRoot()) {
                        launcher.context.getString(
                            R.string.concatenation_dot,
                            launcher.context.getString(R.string.root_required),
                            desc
                        )
                    } else {
                        desc
                    }
                )
                setIconRes(R.drawable.ic_power_settings_new_24px)
                setBadgeRes(R.string.pro_badge)
                setCheckedChangeListener(settings)
                featuresCategory.addPreferenceItem(this)
            }
        }
        if (FeatureFlags.isSesameSupported()) {
            SwitchPreference("KEY_SESAME").apply {
                setTitleRes(R.string.pref_sesame_integration)
                setSummaryRes(R.string.pref_sesame_integration_summary)
                setIconRes(R.drawable.ic_outline_sesame_24dp)
                setCheckedChangeListener(settings)
                // Not persisted: its checked state reflects notification access, seeded from it
                // here at build time and re-synced by syncNotificationAccess.
                setPersistent(false)
                setDefaultValue(launcher.notificationAccess().isEnabled())
                setBadgeRes(R.string.pro_badge)
                featuresCategory.addPreferenceItem(this)
                sesamePref = this
            }
        }
        SwitchPreference("dralalio.launcher.key.SMART_SORT").apply {
            setDefaultValue(true)
            setTitleRes(R.string.pref_smart_sort)
            setSummaryRes(R.string.pref_smart_sort_summary)
            setClickListener(this@PreferenceScreenBuilder)
            featuresCategory.addPreferenceItem(this)
        }
        // These run after the weather entries were assigned above, so their summaries are filled
        // on first display, and on non-pro builds both calls do nothing.
        updateUnitsSummary()
        updateWeatherSummary()

        screen.addPreferenceItem(featuresCategory.build())
    }

    /**
     * Every branch returns false. Keys not listed throw SwitchCaseException, so each preference
     * given this object as click listener needs a branch here.
     */
    override fun onClick(
        preference: Preference,
        holder: PreferenceAdapter.PreferenceViewHolder
    ) = when (preference.key) {
        "key_weather_location" -> {
            // Opening the location chooser is handed to settings.weatherActions as an action
            // instead of being done here.
            settings.weatherActions.dispatch(SettingsAction.OPEN_LOCATION_CHOOSER)
            false
        }
        "key_temperature_units" -> {
            // The unit change is signalled by marking the key changed in settings.prefs, and this
            // handler does not touch the summary itself.
            settings.prefs.markChanged(preference.key)
            false
        }
        "key_weather_powered_by" -> {
            // Opens the attribution page in a browser, passing the clicked row's view group to
            // BrowserLauncher.
            BrowserLauncher.open(settings.launcher.context, "https://darksky.net/poweredby/", holder.itemViewGroup)
            false
        }
        "key_weather_locked" -> {
            settings.showProDialog()
            false
        }
        "KEY_EDIT_MEDIA",
        "KEY_MOVE_HOME",
        "key_add_shortcut",
        "key_widgets",
        "key_hidden_apps" -> {
            // These five entries share one branch that only reports the key as changed through
            // settings.prefs.
            settings.prefs.markChanged(preference.key)
            false
        }
        "dralalio.launcher.key.SHOW_CLOCK",
        "dralalio.launcher.key.SHOW_AM_PM" -> {
            // Both clock and AM/PM changes build the home list again, so the clock and the date
            // show the new setting.
            launcher.screenHost.restart()
            false
        }
        "dralalio.launcher.key.SHOW_MOST_USED_APPS" -> {
            // Unlike the neighbouring switches, this one only refreshes the widget controller
            // instead of restarting the screen host.
            launcher.widgetController().refresh()
            false
        }
        "dralalio.launcher.key.SHOW_CALENDAR" -> {
            // Date visibility changes also rebuild through a screen host restart.
            launcher.screenHost.restart()
            false
        }
        "dralalio.launcher.key.SMART_SORT" -> {
            // Smart sort changes restart the screen host as well.
            launcher.screenHost.restart()
            false
        }
        else -> throw SwitchCaseException(preference.key)
    }

    /**
     * Every branch returns true. Unknown keys throw SwitchCaseException, so only the two switches
     * that name this object as checked-change listener may reach here.
     */
    override fun onCheckedChanged(
        preference: TwoStatePreference,
        holder: PreferenceAdapter.PreferenceViewHolder,
        value: Boolean
    ) = when (preference.key) {
        "dralalio.launcher.key.SHOW_MEDIA_PLAYER" -> {
            launcher.notificationDots().setMediaPlayerEnabled(value)
            // Turning the media player off also clears the media session listener request by
            // passing null, while turning it on leaves that request unchanged.
            if (!value) launcher.notifications().mediaSession().setListenerRequest(null)
            true
        }
        "dralalio.launcher.key.NOTIFICATION_DOTS" -> {
            launcher.notificationDots().setEnabled(value)
            // Copies the new value onto the media player switch, so turning dots off unchecks it
            // and turning them on checks it again. mediaPlayerPref is read with !!, so buildScreen
            // must have run first.
            mediaPlayerPref!!.setChecked(value)
            true
        }
        else -> throw SwitchCaseException(preference.key)
    }

    /**
     * Refreshes the location entry's summary from WeatherController and rebinds so the row
     * redraws, and does nothing when that entry was never built.
     */
    fun updateWeatherSummary() {
        weatherLocationPref?.apply {
            setSummary(WeatherController.getSummary(launcher))
            requestRebind()
        }
    }

    /**
     * Shows the metric string when WeatherController.isMetric returns true for
     * launcher.preferences and the imperial one otherwise, then rebinds the row.
     */
    fun updateUnitsSummary() {
        weatherUnitsPref?.apply {
            setSummaryRes(
                if (WeatherController.isMetric(launcher.preferences)) {
                    R.string.weather_unit_metric
                } else {
                    R.string.weather_unit_imperial
                }
            )
            requestRebind()
        }
    }
}
