package app.core

import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext

/**
 * The home screen's top padding, moved with the resize sheet ([ResizeDialog]): the height on the
 * screen, in pixels, at which the home content (the widget first) starts. Kept in the preferences.
 */
class HomePadding(private val launcher: LauncherContext) {

    private val resources get() = launcher.context.resources
    private var padding = launcher.sharedPreferences.getInt(KEY, -1)

    /** The height the sheet's handles move in. */
    fun getHeight() = launcher.layoutMetrics.rootHeight().takeIf { it > 0 } ?: resources.displayMetrics.heightPixels

    /** The room kept free below the lowest handle. */
    fun getMinHeight() = launcher.layoutMetrics.minBottomPadding()

    fun getDefaultPadding() = resources.getDimensionPixelSize(R.dimen.home_padding_default)

    fun getMinPadding() = launcher.layoutMetrics.minTopPadding()

    fun getPadding() = if (padding < 0) getDefaultPadding() else padding

    fun setPadding(position: Int) {
        padding = position
    }

    fun savePadding() = launcher.sharedPreferences.edit().putInt(KEY, getPadding()).apply()

    /** A handle's position as a padding. */
    fun toPadding(position: Int) = position

    /** The space between the padding line and the widget. */
    fun getWidgetSpacing() = resources.getDimensionPixelSize(R.dimen.widget_resize_spacing)

    /** A widget height as a distance between the handles. */
    fun toWidgetHeight(height: Int) = height

    companion object {
        private const val KEY = "dralalio.launcher.key.HOME_PADDING"
    }
}
