/*
 * Contract for caching icon drawables by position, exposing the icon provider and accepting a
 * default icon.
 */
package app.core

import android.graphics.drawable.Drawable
import dralalio.launcher.icon.BaseIconProvider

interface IconHolder {

    val iconPack: BaseIconProvider

    fun getIconDrawable(position: Int): Drawable?

    fun putIconDrawable(position: Int, iconDrawable: Drawable)

    fun setDefaultIcon(drawable: Drawable?)
}
