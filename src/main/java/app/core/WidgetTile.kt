/*
 * Holds the sizing and flag state for one app widget shown as a feed tile. Construction runs bind
 * with the stored entry. Then applyProviderInfo derives the minimum resize sizes from the provider
 * and resource limits. updateWidgetSize turns these and the width percentage into pixel layout
 * params and a dp size for the host view. Call applyProviderInfo before updateWidgetSize, because
 * the check there fails while the minimum sizes are zero. The ordinary feed-item bind and open
 * paths throw.
 */
package app.core

import android.appwidget.AppWidgetHostView
import android.appwidget.AppWidgetProviderInfo
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import dralalio.launcher.R
import dralalio.launcher.core.DeviceConfig
import dralalio.launcher.core.Launcher
import dralalio.launcher.savesystem.sql.FeedItemRef
import dralalio.launcher.scrollbar.ScrollbarHolder
import dralalio.launcher.ui.resizeOnMainThread
import dralalio.launcher.util.LaunchOptions
import dralalio.launcher.util.NotificationKey
import dralalio.launcher.util.WidgetProviderName
import dralalio.launcher.util.SwitchCaseException
import dralalio.launcher.util.logError

class WidgetTile(deviceConfig: DeviceConfig, entry: WidgetEntry) :
    FeedItem(
        deviceConfig,
        NotificationKey(
            deviceConfig,
            entry.packageName,
            entry.userSerial
        ),
        FeedItemRef(
            entry.refId,
            1
        )
    ){

    /**
     * This comes before the init block so that bind can compare it with the entry's id.
     */
    var widgetId: Int = entry.widgetId

    @get:JvmName("tileContext") private val context get() = getContext()
    @get:JvmName("tileLauncher") private val launcher get() = getLauncher()

    val hasNoFlags: Boolean
        get() = flags == 0


    private var widthPercent = 0

    /**
     * This is the height floor in pixels. setMinResizeHeight never lets height drop below it.
     */
    private var minimumHeight = 0
    var minHeight = 0
        private set

    private var minResizeWidth = 0
    private var minResizeHeight = 0

    /**
     * While this is true, updateWidgetSize returns early unless forced.
     */
    private var sizeApplied = false

    var height = 0

    /** The height the widget had when placed: its minimum resize height. */
    fun getDefaultHeight() = minResizeHeight

    /**
     * Clamps between minResizeHeight and widget_max_resize_height. With 200 and 800, a candidate
     * of 100 gives 200 and 1000 gives 800. Throws when the resource maximum is below the minimum.
     */
    fun clampHeight(candidateHeight: Int): Int {
        val minHeight: Int = minResizeHeight
        val maxHeight: Int = context.resources.getDimensionPixelSize(R.dimen.widget_max_resize_height)
        if (maxHeight < minHeight) {
            throw ArithmeticException("max ($maxHeight) < min ($minHeight)")
        }
        return candidateHeight.coerceIn(minHeight, maxHeight)
    }

    /**
     * Clearing sizeApplied makes the next updateWidgetSize recompute even without forceUpdate.
     */
    fun setMinimumHeight(h: Int) {
        minimumHeight = h
        height = h
        sizeApplied = false
    }

    private fun setMinResizeHeight(h: Int) {
        minResizeHeight = h
        height = h.coerceAtLeast(minimumHeight)
    }

    private fun getDensity() = context.resources.displayMetrics.density


    private var flags = 0

    override fun canRefresh(): Boolean {
        return false
    }

    /**
     * Sets or clears the bits of flag. For example, flags 0b0101 with setFlag(0b0010, true)
     * becomes 0b0111.
     */
    fun setFlag(flag: Int, newValue: Boolean) {
        flags =
            if (newValue) flags or flag
            else flags and flag.inv()
    }

    /**
     * Every bit of flag must be set, so a mask with only some bits present gives false.
     */
    fun hasFlag(flag: Int) = flags and flag == flag

    fun clearFlags() {
        flags = 0
    }


    var mode = 0
    var marginPx = 0

    var intent: Intent? = null


    /**
     * Fits the widget into the width of the root view and hands the resulting size in dp to the host view.
     */
    fun updateWidgetSize(rootView: View, widgetHost: AppWidgetHostView, forceUpdate: Boolean) {
        if (sizeApplied && !forceUpdate) {
            return
        }
        // Returns without setting sizeApplied, so a later call tries again.
        if (rootView.width <= 0) {
            RuntimeException("Root view width is zero. Aborting updating widget size").logError()
            return
        }

        check(
            minResizeWidth > 0 &&
            minResizeHeight > 0 &&
            rootView.width > 0 &&
            height > 0
        ) {
            "At least one widget dimension is invalid (<= 0): containerWidth=${rootView.width}, minResizeWidth=$minResizeWidth, minResizeHeight=$minResizeHeight, height=$height"
        }

        val marginLayoutParams = rootView.layoutParams as ViewGroup.MarginLayoutParams
        // The current margins are added back before they are replaced below. This keeps the full
        // width the same whichever mode set them.
        val containerWidth = rootView.width + marginLayoutParams.marginStart + marginLayoutParams.marginEnd

        val resources = context.resources

        // Mode 1 drops the side margins, mode 0 uses tile_horizontalMargin on both sides, and any
        // other value throws.
        val margins = when (mode) {
            1 -> Pair(0,0)

            0 -> Pair(
                resources.getDimensionPixelSize(R.dimen.tile_horizontalMargin),
                resources.getDimensionPixelSize(R.dimen.tile_horizontalMargin)
            )
            else -> {
                throw SwitchCaseException(mode)
            }
        }

        marginLayoutParams.marginStart = margins.first
        marginLayoutParams.marginEnd = margins.second
        rootView.layoutParams = marginLayoutParams

        val paddedContainerWidth = containerWidth - margins.first - margins.second - launcher.settings.gutterPx

        // this user set width is completely determined by this percentage of the size of the container
        val preferredWidth = (widthPercent / 100f * paddedContainerWidth).toInt()
        // it is also clamped to the max between the minimum the app requires and the largest possible width of the container
        with(paddedContainerWidth.coerceAtMost(minResizeWidth)) {
            // The floor is the smaller of the padded width and minResizeWidth. With 960 padded and
            // minResizeWidth 600, 50% gives 480 raised to 600, while 80% gives 768.
            width = preferredWidth.coerceAtLeast(this)
        }

        // view layout params for the namesake uses density
        val dpWidth = (width / getDensity()).toInt()
        // At density 2.0, a 600 by 400 pixel tile becomes 300 by 200 dp.
        val dpHeight = (height / getDensity()).toInt()
        // This is posted to the current thread's looper, so the host gets the size after this
        // method returns. The same dp pair is sent as both minimum and maximum.
        Handler().post {
            widgetHost.updateAppWidgetSize(null, dpWidth, dpHeight, dpWidth, dpHeight)
        }
        sizeApplied = true

        widgetHost.layoutParams = FrameLayout.LayoutParams(width, height)
    }

    private var width = 0



    fun applyProviderInfo(info: AppWidgetProviderInfo) {
        val resources = context.resources
        // The provider value is raised to widget_min_resize_width when it is smaller.
        minResizeWidth = info.minResizeWidth
            .coerceAtLeast(
                resources.getDimensionPixelSize(R.dimen.widget_min_resize_width)
            )

        val minResizeHeightPx = resources.getDimensionPixelSize(R.dimen.widget_min_resize_height)
        val requestedMinResizeHeight = info.minResizeHeight
        val maxResizeHeightPx = resources.getDimensionPixelSize(R.dimen.widget_max_resize_height)
        if (maxResizeHeightPx < minResizeHeightPx) {
            throw ArithmeticException("max ($maxResizeHeightPx) < min ($minResizeHeightPx)")
        }
        // The value is clamped into the resource range, and height then follows through
        // setMinResizeHeight.
        setMinResizeHeight(
            requestedMinResizeHeight.coerceIn(minResizeHeightPx, maxResizeHeightPx)
        )
        minHeight = info.minHeight
    }


    /**
     * Rejects an entry with another widget id. Copies width percent, flags, mode and the dp floor
     * converted to pixels. Then passes the entry's text to init with fixed defaults.
     */
    fun bind(entry: WidgetEntry) {
        if (entry.widgetId != widgetId) {
            throw IllegalArgumentException("Widget id doesn't match")
        }

        widthPercent = entry.widthPercent
        minimumHeight = (entry.minHeightDp * getDensity()).toInt()
        flags = entry.flags

        mode = entry.mode

        init(
            id = entry.refId,
            title = entry.title,
            subtitle = entry.subtitle,
            icon = null,
            flags = 0,
            sortKey = ScrollbarHolder.create(),
            position = 0,
            rank = 0
        )
    }

    fun resizeHostHeight() {
        // Stores the current height, converted to dp, under this record's id.
        launcher.appWidgetHost.holder.setWidgetHeight(
            rowId = record.id,
            heightDp = (height / getDensity()).toInt()
        )
    }

    /** Saves the height, on the main thread. */
    suspend fun refreshData() = resizeOnMainThread(this)

    val hostHolder: WidgetProviderName = WidgetProviderName(
        entry.packageName,
        entry.className
    )

    /**
     * This comes after every property initializer, since those run in order and a later one would
     * overwrite what bind assigns.
     */
    init {
        bind(entry)
    }


    override fun bind(launcher: Launcher, view: View, holder: FeedHolder, bundle: Bundle?) {
        // Both FeedItem entry points throw for this tile.
        throw UnsupportedOperationException()
    }

    override fun open(launcher: Launcher, v: View?, options: LaunchOptions?, bundle: Bundle?) {
        throw UnsupportedOperationException()
    }

    override fun loadIcon(): Drawable {
        // Throws if the drawable cannot be loaded. The result wraps it in a badge with white and a
        // colour resource.
        val drawable = context.getDrawable(R.drawable.ic_outline_widgets_24px)!!

        return TintedBadgeDrawable(
            context,
            drawable,
            ContextCompat.getColor(context, android.R.color.white),
            ContextCompat.getColor(context, R.color.niagara_light_blue)
        )
    }
}

typealias WidgetItemInfo = WidgetTile
