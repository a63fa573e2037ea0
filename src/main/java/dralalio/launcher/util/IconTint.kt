package dralalio.launcher.util

import android.content.Context
import android.graphics.drawable.Drawable
import dralalio.launcher.R

/** A copy of [drawable] tinted with the theme's colour for icons on the background. */
fun applyThemeTint(context: Context, drawable: Drawable): Drawable =
    drawable.wrapDrawable().apply { tint(context.getAttributeData(R.attr.onBackgroundColor)) }
