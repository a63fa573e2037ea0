package dralalio.launcher.icon

import android.graphics.drawable.Drawable

/**
 * Where an item's custom icon comes from: another pack, a picked drawable, or none (the app's own
 * icon).
 */
open class CustomIconSource(open val packageName: String?)

class IconPackSource(override val packageName: String) : CustomIconSource(packageName)

class IconResult(val drawable: Drawable) : CustomIconSource(null)

typealias DrawableCustomIcon = IconResult
