package app.core

/**
 * One row of the Widget table: a widget placed on home. [packageName] is the provider's package,
 * [className] its class, [userSerial] the user's serial number, [widthPercent] and [minHeightDp]
 * its size, [mode] its alignment (0 default, 1 fill screen).
 */
class WidgetEntry(
    val refId: Int,
    val packageName: String,
    val className: String,
    val userSerial: Long,
    val timeStamp: Long,
    val widgetId: Int,
    val widthPercent: Int,
    val minHeightDp: Int,
    val mode: Int,
    val title: String,
    val subtitle: String,
    val flags: Int
)
