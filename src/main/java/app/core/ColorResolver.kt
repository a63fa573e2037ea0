package app.core

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat

/** Colours and drawables of the app's resources, themed by the given context. */
object ColorResolver {
    fun resolve(context: Context, @ColorRes res: Int): Int = ContextCompat.getColor(context, res)

    fun getDrawable(context: Context, @DrawableRes res: Int): Drawable? = AppCompatResources.getDrawable(context, res)
}
