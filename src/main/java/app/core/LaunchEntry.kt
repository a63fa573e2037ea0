package app.core

/**
 * One row of the Widget table: a widget placed on home. [record] is the provider's package,
 * [text] its class, [launcher] the user's serial number, [widthPercent] and [minHeightDp] its size,
 * [mode] its alignment (0 default, 1 fill screen).
 */
class LaunchEntry(
    val refId: Int,
    val record: String,
    val text: String,
    val launcher: Long,
    val timeStamp: Long,
    val widgetId: Int,
    val widthPercent: Int,
    val minHeightDp: Int,
    val mode: Int,
    val title: String,
    val subtitle: String,
    val flags: Int
)
