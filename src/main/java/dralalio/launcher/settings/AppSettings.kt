package dralalio.launcher.settings

import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.core.content.edit
import app.core.AppearancePreferences
import app.core.PreferenceAdapter
import app.core.PreferenceScreenBuilder
import app.core.PurchaseModel
import app.core.SettingsAction
import de.Maxr1998.modernpreferences.Preference
import de.Maxr1998.modernpreferences.PreferenceScreen
import de.Maxr1998.modernpreferences.preferences.TwoStatePreference
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.util.FeatureFlags
import dralalio.launcher.util.SingleLiveEvent
import java.lang.ref.WeakReference

/**
 * The settings screen's model: builds the preference list (again when pro comes or goes), forwards
 * clicks on keys the settings activity acts on ([settingsChanges], [locationChanges]) and keeps the
 * summaries in step with the preferences.
 */
class AppSettings(val launcher: LauncherContext) : TwoStatePreference.OnCheckedChangeListener,
    Preference.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener, PurchaseModel.PurchaseStateListener {

    /** Keys clicked or changed that the settings activity handles. */
    val settingsChanges = SingleLiveEvent<String>()

    /** Location and pro requests that need the settings activity. */
    val locationChanges = SingleLiveEvent<SettingsAction>()

    val prefs = Notifier()
    val weatherActions get() = prefs
    val iconSize = IconSize()

    private val appearance = AppearancePreferences(this)
    private val features = PreferenceScreenBuilder(this)
    private var adapter: PreferenceAdapter? = null
    /** Whether the list was built with pro (its pro rows). */
    private var builtWithPro = false

    /** Icon size, icon pack and desktop label changes, which the home preview follows. */
    val preferenceWatcher get() = appearance

    init {
        launcher.preferences.registerOnSharedPreferenceChangeListener(this)
        launcher.purchaseModel.addStateListener(this)
    }

    fun getNotifier() = prefs

    /** The list of the settings screen; built on first use and kept with its back stack. */
    fun getScreenAdapter(): PreferenceAdapter = adapter ?: PreferenceAdapter(buildScreen()).also { adapter = it }

    private fun buildScreen(): PreferenceScreen {
        builtWithPro = launcher.purchaseModel.state.isProUser
        val screen = PreferenceScreen.Builder(launcher.context)
        appearance.buildPreferences(screen)
        features.buildScreen(screen)
        Preference("key_analytics").apply {
            setTitleRes(R.string.pref_analytics)
            setClickListener(this@AppSettings)
            screen.addPreferenceItem(this)
        }
        return screen.build()
    }

    /** Pro verified or cleared: the list is built again with the rows for the new state. */
    override fun setPurchaseState(state: PurchaseModel.PurchaseState) {
        if (state.isProUser != builtWithPro) adapter?.replaceScreen(buildScreen())
    }

    /** Runs the block once the click that asked for it has been handled. */
    fun doAfterApply(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post(block)
    }

    fun showProDialog() {
        locationChanges.sendValue(SettingsAction.LAUNCH_PRO_UPGRADE)
    }

    fun fontChanged() {
        if (adapter != null) appearance.updateFontSummary()
    }

    /** Brings the summaries up to date, e.g. when the settings screen shows again. */
    fun refresh() {
        if (adapter == null) return
        appearance.updateIconPackSummary()
        appearance.updateFontSummary()
        features.updateWeatherSummary()
        features.updateUnitsSummary()
        if (FeatureFlags.isSesameSupported()) features.syncNotificationAccess()
    }

    override fun onClick(preference: Preference, holder: PreferenceAdapter.PreferenceViewHolder): Boolean {
        prefs.markChanged(preference.key)
        return false
    }

    /** Switches with the pro badge stay off without pro; the Google button explains itself. */
    override fun onCheckedChanged(preference: TwoStatePreference, holder: PreferenceAdapter.PreferenceViewHolder, checked: Boolean): Boolean {
        if (checked && preference.badgeRes == R.string.pro_badge && !launcher.purchaseModel.state.isProUser) {
            showProDialog()
            return false
        }
        if (checked && preference.key == "dralalio.launcher.key.GOOGLE_BUTTON") prefs.markChanged(preference.key)
        if (preference.key == "KEY_SESAME") return launcher.sesame.setIntegrationEnabled(checked, WeakReference(preference))
        return true
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        if (adapter == null) return
        when (key) {
            "dralalio.launcher.key.ICON_PACK_PACKAGE" -> {
                appearance.updateIconPackSummary()
                appearance.changedKeys.sendValue(key)
            }
            "dralalio.launcher.key.USE_METRIC_UNITS" -> features.updateUnitsSummary()
            "dralalio.launcher.key.DARK_BACKGROUND_MODE" -> appearance.updateBackgroundModeSummary()
            "dralalio.launcher.key.DARK_TEXT_MODE" -> appearance.updateTextThemeSummary()
        }
    }

    /** Hands a clicked key or a location action to the settings activity. */
    inner class Notifier {
        fun markChanged(key: String) = settingsChanges.sendValue(key)
        fun notifyKeyChanged(key: String) = markChanged(key)
        fun dispatch(action: SettingsAction) = locationChanges.sendValue(action)
    }

    /** The icon size step chosen in the look settings, -1 to 6. */
    inner class IconSize {
        fun getSize() = launcher.preferences.getInt("dralalio.launcher.key.ICON_SIZE_TYPE", 0)
        fun setSize(size: Int) = launcher.preferences.edit { putInt("dralalio.launcher.key.ICON_SIZE_TYPE", size) }

        /** Gives an app row's icon [view] the chosen size: the default icon size, a twelfth of it more a step. */
        fun applyTo(view: View?) = view?.layoutParams?.let {
            val size = launcher.context.resources.getDimensionPixelSize(R.dimen.app_icon_size) * (12 + getSize()) / 12
            if (it.width != size) view.layoutParams = it.apply { width = size; height = size }
        }
    }
}
