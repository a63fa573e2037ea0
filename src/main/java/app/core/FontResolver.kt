/*
 * Loads a Typeface for a MaterialDialog from a font resource id or from a theme attribute that
 * references one. If the attribute does not resolve or loading fails, it returns null.
 */
package app.core

import android.content.Context
import android.graphics.Typeface
import androidx.annotation.AttrRes
import androidx.annotation.FontRes
import androidx.core.content.res.ResourcesCompat
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.utils.MDUtil

fun resolveTypeface(
	holder: MaterialDialog,
	@FontRes fontResId: Int? = null,
	@AttrRes attrId: Int? = null
): Typeface? {
	MDUtil.assertOneSet("font", attrId, fontResId)
	return when {
		// When both ids are given, fontResId is used.
		fontResId != null -> loadTypeface(holder.getContext(), fontResId)
		attrId != null -> {
			val typedArray = holder.getContext().theme.obtainStyledAttributes(intArrayOf(attrId))
			try {
				val resId = typedArray.getResourceId(0, 0)
				// A resource id of 0 means the attribute did not resolve to a font, so the result
				// is null.
				if (resId != 0) loadTypeface(holder.getContext(), resId) else null
			} finally {
				// The array is recycled in finally so it is released even if loading throws.
				typedArray.recycle()
			}
		}
		else -> throw IllegalArgumentException("Required value was null.")
	}
}

private fun loadTypeface(context: Context, resId: Int): Typeface? {
	// Any Throwable is printed and turned into null, so callers get no exception.
	return try {
		ResourcesCompat.getFont(context, resId)
	} catch (e: Throwable) {
		e.printStackTrace()
		null
	}
}
